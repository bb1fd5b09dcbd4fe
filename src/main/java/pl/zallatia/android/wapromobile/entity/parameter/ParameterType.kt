package pl.zallatia.android.wapromobile.entity.parameter

/**
 * Parametry programu (tabela dbo_Parameter, kolumna Name).
 */
enum class ParameterType {
    ShowPriceViewOnDocumentDetail, SkipToPostionStep, ApplyCustomerRemarksToDocument, LoyaltyProgramEnabled,
    CustomerVisibility, CanRealizeReplicatedOrderDocumentToWarehouse, CanRealizeReplicatedWarehouseDocumentToTrade,
    /** 1: po zapisaniu MW otwiera się przyjęcie MP. */
    CreateMPAfterMW,
    /** 0: uwagi dokumentu tylko do odczytu w kreatorze (domyślnie 1). */
    AllowedWriteToRemarks
}
