/*
 * Callback that receives the position of a clicked list item.
 */
package ZallaTia.Controls.Events;

public interface OnItemClicked {
    void itemClicked(int position);
}
