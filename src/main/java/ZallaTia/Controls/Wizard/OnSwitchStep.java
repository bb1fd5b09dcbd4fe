package ZallaTia.Controls.Wizard;

/**
 * Wywoływane po pokazaniu poprzedniego lub następnego kroku kreatora.
 */
public interface OnSwitchStep {
    void previousStep();

    void nextStep();
}
