/*
 * Holds one document's header fields, details and links, and carries the rules for creating,
 * copying, checking, totalling and deleting it. Each check returns false on refusal and leaves the
 * reason in message through refuse, so callers read getMessage after a false result. Checks that
 * begin by clearing message drop any earlier reason. saveDocument recomputes worth from the
 * details and moves the status along before persist hands the document to DocumentRepository. link
 * records this document as the child of source documents by setting their childDocId and
 * childDocNumber.
 */
package pl.zallatia.android.wapromobile.entity.document;

import android.app.Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import pl.zallatia.android.wapromobile.activity.document.DocumentAccess;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;

/**
 * Dokument z pozycjami i regułami wystawiania; message podaje powód ostatniej odmowy.
 * Powiązania: dokument utworzony z innego (WZ z zamówienia, faktura z WZ) jest jego dokumentem podrzędnym (childDocId).
 */
public class Document extends BasePersistanceEntityElement {
    public static final int PAYMENT_CASH = 0;

    /**
     * The caller's notion of today, used as the issue date, the creation date and for numbering.
     */
    protected final Date _currentDate;
    /**
     * status starts as KNew's value, so a freshly built document passes checkIfCanBeDeleted unless
     * it is marked fromServer.
     */
    private Integer documentId, type, status = DocumentStatus.KNew.getValue(), customerId, warehouseId, priceForm, childDocId, statusExtId;
    /**
     * Defaults to the InvalidDocType value.
     */
    private Integer createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();
    private String number, remarks, childDocNumber, sourceDocNumber, message = "";
    private Date issueDate, createDate;
    /**
     * readOnly is the flag received with the document (setReceivedReadOnly); isReadOnly also reads
     * status.
     */
    private boolean wzWithoutTradeDocument, readOnly, fromServer, isCreateVisit, copyDocument;
    /**
     * Starts as cash, so a new invoice or receipt makes askExtraQuestion true.
     */
    private int paymentForm = PAYMENT_CASH;
    private BigDecimal worthNet = BigDecimal.ZERO, worthGross = BigDecimal.ZERO;
    private Customer customer;
    /**
     * The getter hands out this same list, so changes made through it skip modified(); addDetail
     * marks the document changed.
     */
    private final List<DocumentDetail> documentDetailsList = new ArrayList<>();
    /** Dokumenty, dla których ten dokument jest podrzędny; persist() zapisuje ich powiązanie. */
    protected final List<Document> linkedDocuments = new ArrayList<>();

    public Document(Date currentDate) {
        super(new Entity(EntityType.Document.getValue()));
        _currentDate = currentDate;
    }

    /**
     * Without a context, the lookup uses WarehouseDocument.
     */
    public static Document find(int documentId) {
        return find(documentId, DocumentContextType.WarehouseDocument);
    }

    public static Document find(int documentId, DocumentContextType context) {
        return new DocumentRepository(null).find(documentId, context);
    }

    public Integer getDocumentId() { return documentId; }
    /**
     * Also replaces the entity identity, so the two ids stay equal.
     */
    public void setDocumentId(Integer value) { documentId = value; setIdentity(new EntityIdentity("DocumentId", value)); }
    public Integer getType() { return type; }
    public void setType(Integer value) { type = value; }
    public String getNumber() { return number; }
    public void setNumber(String value) { number = value; }
    public Date getIssueDate() { return issueDate; }
    public void setIssueDate(Date value) { issueDate = value; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date value) { createDate = value; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer value) { status = value; }
    public Integer getCustomerId() { return customerId; }
    public void setCustomerId(Integer value) { customerId = value; }
    public Integer getWarehouseId() { return warehouseId; }
    public void setWarehouseId(Integer value) { warehouseId = value; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String value) { remarks = value; }
    public Integer getPriceForm() { return priceForm; }
    public void setPriceForm(Integer value) { priceForm = value; }
    /** Forma cen dokumentu otwieranego po zapisaniu tego (docType_docWh). */
    public Integer getPriceForm_docWh() { return priceForm; }
    public Integer getCreateAdditionalDocumentsAfterVerification() { return createAdditionalDocumentsAfterVerification; }
    public void setCreateAdditionalDocumentsAfterVerification(Integer value) { createAdditionalDocumentsAfterVerification = value; }
    public String getChildDocNumber() { return childDocNumber; }
    public void setChildDocNumber(String value) { childDocNumber = value; }
    public Integer getChildDocId() { return childDocId; }
    public void setChildDocId(Integer value) { childDocId = value; }
    public String getSourceDocNumber() { return sourceDocNumber; }
    public void setSourceDocNumber(String value) { sourceDocNumber = value; }
    public boolean getWzWithoutTradeDocument() { return wzWithoutTradeDocument; }
    public void setWzWithoutTradeDocument(boolean value) { wzWithoutTradeDocument = value; }
    public Integer getStatusExtId() { return statusExtId; }
    public void setStatusExtId(Integer value) { statusExtId = value; }
    public boolean getReceivedReadOnly() { return readOnly; }
    public void setReceivedReadOnly(boolean value) { readOnly = value; }
    public boolean getFromServer() { return fromServer; }
    public void setFromServer(boolean value) { fromServer = value; }
    public int getPaymentForm() { return paymentForm; }
    public void setPaymentForm(int value) { paymentForm = value; }
    public BigDecimal getWorthNet() { return worthNet; }
    public void setWorthNet(BigDecimal value) { worthNet = value; }
    public BigDecimal getWorthGross() { return worthGross; }
    public void setWorthGross(BigDecimal value) { worthGross = value; }
    public String getMessage() { return message; }
    public List<DocumentDetail> getDocumentDetailsList() { return documentDetailsList; }
    public int getDocumentDetailsListCount() { return documentDetailsList.size(); }
    public List<Document> getLinkedDocuments() { return linkedDocuments; }
    public void setIsCreateVisit(boolean value) { isCreateVisit = value; }
    public void setCopyDocument(boolean value) { copyDocument = value; }

    /** Kontrahent dokumentu, wczytywany według customerId. */
    public Customer getCustomer() {
        // No customerId means no customer, and no lookup is made.
        if (customerId == null) return null;
        // The cached customer is reused while its id matches. After setCustomerId(5) replaces 3,
        // the next call finds customer 5.
        if (customer == null || !customerId.equals(customer.getCustomerId())) customer = Customer.find(customerId);
        return customer;
    }

    /**
     * A null type is read as InvalidDocType.
     */
    protected DocumentType documentType() {
        return DocumentType.getType(type == null ? DocumentType.InvalidDocType.getValue() : type);
    }

    /**
     * Always returns false, so a check can end with cond || refuse(reason) and return its answer
     * with the reason saved.
     */
    protected boolean refuse(String reason) {
        message = reason;
        return false;
    }

    /**
     * Nowy dokument rodzaju docType: kolejny numer, data, status nowy, pierwszy magazyn, pozycje skopiowane z related.
     */
    public boolean createNewDocument(int docType, Integer customerId, boolean hasCustomerContext, Integer routeId, List<?> related, Document self) {
        // Clears any reason left by an earlier refusal.
        message = "";
        StringBuffer reason = new StringBuffer();
        // The access check runs before any field changes, so a refused call leaves the document as
        // it was.
        if (!DocumentAccess.canCreateNewDocument(docType, reason)) return refuse(reason.toString());
        DocumentRepository repository = new DocumentRepository(null);
        // type must be set first, because the number below is drawn for documentType(), which
        // reads it.
        type = docType;
        setDocumentId(repository.nextDocumentId());
        number = repository.nextNumber(documentType(), _currentDate);
        issueDate = _currentDate;
        // The warehouse starts as the first one the repository gives.
        warehouseId = new WarehouseRepository(null).getFirstWarehouseId();
        this.customerId = customerId;
        // Each related item must be a Document. Their details are appended with related set, so
        // lines paid with points keep a link to their source.
        for (Object document : related) copyDetails((Document) document, true);
        return true;
    }

    public boolean editDocument() {
        message = "";
        // Only the read-only state refuses editing here; access to the type is checked separately
        // in canDocumentEdit.
        if (isReadOnly()) return refuse("Dokument " + number + " jest tylko do odczytu i nie może być edytowany.");
        return true;
    }

    /** Zatwierdzony, wysłany lub potwierdzony w KSeF albo odebrany z serwera tylko do odczytu. */
    public boolean isReadOnly() {
        return readOnly || status == DocumentStatus.KApproved.getValue() || status == DocumentStatus.KSentToKSeF.getValue()
                || status == DocumentStatus.KConfirmedInKSeF.getValue();
    }

    /** Dokument rodzaju, z którym pracuje ten wariant programu. */
    public boolean canDocumentEdit() {
        StringBuffer reason = new StringBuffer();
        // On refusal, the reason goes to message and the result is false.
        return DocumentAccess.canCreateNewDocument(documentType().getValue(), reason) || refuse(reason.toString());
    }

    public boolean copyFrom(int documentId) {
        // Searches in the default WarehouseDocument context.
        Document source = find(documentId);
        if (source == null) return refuse("Nie znaleziono dokumentu do skopiowania.");
        // Copies the customer, warehouse, remarks and price form; type, number, status and dates
        // stay this document's own.
        customerId = source.customerId;
        warehouseId = source.warehouseId;
        remarks = source.remarks;
        priceForm = source.priceForm;
        // related is false, so a plain copy carries no loyalty redemption link.
        copyDetails(source, false);
        return true;
    }

    /** Pozycje source; gdy ten dokument powstaje z source (related), pozycje płatne punktami przejmują jego rozchód punktów. */
    protected void copyDetails(Document source, boolean related) {
        for (DocumentDetail detail : source.documentDetailsList) {
            DocumentDetail copy = detail.copy();
            // The link names source.documentId and the source line's id.
            if (related && detail.getPaidWithPoints()) copy.setSourceLoyaltyRedemptionInfo(source.documentId, detail.getDocumentDetailId());
            // Lines are appended in source order, each through addDetail, which marks this
            // document modified.
            addDetail(copy, false);
        }
    }

    /** Kontrahent (dokument handlowy i zamówienie) i magazyn. */
    public boolean validateHeaderFields() {
        message = "";
        DocumentType documentType = documentType();
        // Trade and order types need a customer; every type needs a warehouse.
        if ((documentType.isTrade() || documentType.isOrder()) && customerId == null) return refuse("Wybierz kontrahenta dokumentu.");
        return warehouseId != null || refuse("Wybierz magazyn dokumentu.");
    }

    public boolean validateDocHeader() {
        if (!validateHeaderFields()) return false;
        // One detail with a quantity above zero is enough. For example, quantities 0 and 2 pass,
        // while 0 and -1 fail.
        for (DocumentDetail detail : documentDetailsList)
            if (detail.getQuantity().signum() > 0) return true;
        return refuse("Dokument musi zawierać co najmniej jedną pozycję z ilością.");
    }

    /** Faktura lub paragon płatne gotówką: można od razu zarejestrować wpłatę KP. */
    public boolean askExtraQuestion() {
        message = "";
        DocumentType documentType = documentType();
        // Other types, or any payment form other than cash, give false.
        return (documentType == DocumentType.Faktura || documentType == DocumentType.Paragon) && paymentForm == PAYMENT_CASH;
    }

    /** Wartości netto i brutto pozycji. */
    public BigDecimal[] computeWorth() {
        // Line values are summed unrounded and rounded once at the end, half up to 2 places. For
        // example, 3 × 1.335 gives 4.005, which becomes 4.01.
        BigDecimal net = BigDecimal.ZERO, gross = BigDecimal.ZERO;
        for (DocumentDetail detail : documentDetailsList) {
            net = net.add(detail.getQuantity().multiply(detail.getPriceNet()));
            gross = gross.add(detail.getQuantity().multiply(detail.getPriceGross()));
        }
        // Index 0 is net and index 1 is gross, as saveDocument reads them.
        return new BigDecimal[]{net.setScale(2, RoundingMode.HALF_UP), gross.setScale(2, RoundingMode.HALF_UP)};
    }

    /** Wartości z pozycji; dokument odebrany do edycji staje się zweryfikowany, błędny - znów nowy. */
    public void saveDocument() {
        BigDecimal[] worth = computeWorth();
        worthNet = worth[0];
        worthGross = worth[1];
        // Received for edit becomes verified and incorrect becomes new again; other statuses stay
        // as they are.
        if (status == DocumentStatus.KReceivedForEdit.getValue()) status = DocumentStatus.KRVerified.getValue();
        else if (status == DocumentStatus.KIncorrect.getValue()) status = DocumentStatus.KNew.getValue();
        // The creation date is set on the first save only.
        if (createDate == null) createDate = _currentDate;
        // A new document stays New; one already saved becomes Modified.
        modified();
    }

    /**
     * Saves straight through DocumentRepository instead of the EntityType lookup, which has no
     * repository for Document.
     */
    @Override
    public void persist() {
        new DocumentRepository(null).save(this);
    }

    public void deleteDocument() {
        // Only the state changes; the fields and details stay as they are.
        setState(EntityState.Deleted);
    }

    /** Usunąć można tylko nowy dokument, który nie został odebrany z serwera. */
    public boolean checkIfCanBeDeleted() {
        message = "";
        // Refused when the status is anything other than KNew, or when the document came from the
        // server.
        if (status != DocumentStatus.KNew.getValue() || fromServer)
            return refuse("Dokumentu " + number + " nie można usunąć: usunąć można tylko nowy dokument wystawiony na tym urządzeniu.");
        return true;
    }

    public boolean hasDuplicatedDetails() {
        // Set.add returns false for a repeated uniqueId. Details without a product warehouse are
        // not counted.
        HashSet<Integer> products = new HashSet<>();
        for (DocumentDetail detail : documentDetailsList)
            if (detail.getProductWarehouse() != null && !products.add(detail.getProductWarehouse().getUniqueId())) return true;
        return false;
    }

    /** Pozycja towaru productUniqueId inna niż ta na pozycji skipPosition (-1: dowolna). */
    public DocumentDetail getDocumentDetail(int productUniqueId, int skipPosition) {
        for (int i = 0; i < documentDetailsList.size(); i++) {
            DocumentDetail detail = documentDetailsList.get(i);
            if (i != skipPosition && detail.getProductWarehouse() != null && Integer.valueOf(productUniqueId).equals(detail.getProductWarehouse().getUniqueId()))
                return detail;
        }
        return null;
    }

    public void addDetail(DocumentDetail detail, boolean atTop) {
        // atTop puts the line first; otherwise it goes last.
        documentDetailsList.add(atTop ? 0 : documentDetailsList.size(), detail);
        modified();
    }

    /** Ustawia ten dokument jako podrzędny dla documents. */
    protected void link(List<?> documents) {
        for (Object item : documents) {
            Document document = (Document) item;
            // The other documents get this document's id and number, so documentId and number must
            // be set before linking.
            document.childDocId = documentId;
            document.childDocNumber = number;
            linkedDocuments.add(document);
        }
    }

    public void connectOrderDocuments(List<?> orders, Activity activity) {
        // The orders become source documents of this one.
        link(orders);
    }

    /** Dla zamówienia: magazyn i kontrahent dokumentu magazynowego z zamówienia (i, gdy withDetails, jego pozycje). */
    public void initAndAddWarehouseDocument(Document warehouseDocument, Integer warehouseId, boolean withDetails) {
        // A null warehouseId keeps the warehouse document's own warehouse.
        if (warehouseId != null) warehouseDocument.warehouseId = warehouseId;
        warehouseDocument.customerId = customerId;
        // related is true, so lines paid with points link back to this order.
        if (withDetails) warehouseDocument.copyDetails(this, true);
    }

    /** Odłącza dokumenty magazynowe podrzędne do tego dokumentu. */
    public void disconnectWarehouseDocuments() {
        // The stored links are cleared first. Then warehouse documents are removed from the
        // in-memory list, walking backwards so each removal doesn't shift the indexes not yet
        // visited.
        new DocumentRepository(null).disconnectWarehouseDocuments(documentId);
        for (int i = linkedDocuments.size() - 1; i >= 0; i--)
            if (linkedDocuments.get(i).documentType().isWarehouse()) linkedDocuments.remove(i);
    }

    /** Do zamówienia wystawiono już dokument magazynowy. */
    public boolean ifExistsRelatedWarehouseDocument() {
        // A missing child or a null type gives false.
        Integer childType = new DocumentRepository(null).typeOf(childDocId);
        return childType != null && DocumentType.getType(childType).isWarehouse();
    }

    /** Do dokumentu magazynowego wystawiono już dokument handlowy. */
    public boolean isConnectedToTradeDocument() {
        Integer childType = new DocumentRepository(null).typeOf(childDocId);
        return childType != null && DocumentType.getType(childType).isTrade();
    }

    /** Zamówienie nie jest realizowane w systemie centralnym (status zewnętrzny pusty lub 0). */
    public boolean ifCorrectDocStatusExtId() {
        message = "";
        // null and 0 both count as not taken over; for example, 3 refuses.
        if (statusExtId != null && statusExtId != 0) return refuse("Zamówienie " + number + " jest realizowane w systemie centralnym.");
        return true;
    }

    /** false i powód w buffer, gdy kontrahent jest zablokowany w dniu date. */
    public boolean checkCustomerBlockade(Date date, StringBuffer buffer) {
        Customer customer = getCustomer();
        // A customer is blocked when isBlocked is true, or when blockedFrom is set and date falls
        // on or after it. With blockedFrom on the 10th, the 10th is blocked and the 9th is not. No
        // customer means no block, and the reason goes to buffer, not message.
        if (customer == null || !(customer.isBlocked() || customer.getBlockedFrom() != null && !date.before(customer.getBlockedFrom())))
            return true;
        buffer.append("Tego dokumentu nie można wystawić, ponieważ kontrahent ").append(customer.getName()).append(" jest zablokowany.");
        return false;
    }

    /** Uwagi bez tekstu walidacji dopisanego po separatorze. */
    public String removeFromDescriptionValidationText(String remarks, String separator) {
        // Text without the separator, or a missing or empty separator, comes back unchanged.
        if (remarks == null || separator == null || separator.isEmpty() || !remarks.contains(separator)) return remarks;
        // Keeps the text before the first separator and trims trailing whitespace: "Uwagi  ##
        // error" with "##" gives "Uwagi". The document's own remarks field is neither read nor
        // changed.
        return remarks.substring(0, remarks.indexOf(separator)).replaceAll("\\s+$", "");
    }
}
