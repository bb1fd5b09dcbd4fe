package pl.zallatia.android.wapromobile.entity.document;

import java.util.Date;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Dokument magazynowy (WZ, PZ, RW, PW, MW, MP, RO, REM).
 */
public class DocumentWarehouseBL extends Document {
    public DocumentWarehouseBL(Date currentDate) {
        super(currentDate);
    }

    /** Rodzaj dokumentu otwieranego po zapisaniu tego: MP po MW, gdy włączono parametr CreateMPAfterMW; -1 - żaden. */
    public int getDocType_docWh() {
        return documentType() == DocumentType.Mw && ParameterManager.getBoolean(ParameterType.CreateMPAfterMW, false)
                ? DocumentType.MP.getValue() : -1;
    }
}
