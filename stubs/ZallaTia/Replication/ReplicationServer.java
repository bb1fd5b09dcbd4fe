package ZallaTia.Replication;

import java.util.HashMap;

/**
 * STAND-IN for the replication server (central system), which is not part of this program: it holds the
 * central documents and answers the devices' verification-assignment requests. Its documents are put in by
 * a test's or a run's own call (putDocument); nothing here connects anywhere.
 */
public class ReplicationServer {
    public static class Answer {
        public final int resultCode;
        public final String message;
        /** Urządzenie, które trzyma dokument po odpowiedzi (null: nieznany dokument). */
        public final String holderDeviceId;

        Answer(int resultCode, String message, String holderDeviceId) {
            this.resultCode = resultCode;
            this.message = message;
            this.holderDeviceId = holderDeviceId;
        }
    }

    private static final HashMap<Integer, String> _holders = new HashMap<>();

    /** Dokument serwera; holderDeviceId: urządzenie, do którego jest już przypisany, albo null. */
    public static synchronized void putDocument(int documentId, String holderDeviceId) {
        _holders.put(documentId, holderDeviceId);
    }

    /** Kod "WER<id>": dokument znany i wolny (lub już tego urządzenia) zostaje przypisany - wynik 0; inaczej 3 z powodem. */
    public static synchronized Answer assign(String code, String deviceId) {
        Integer documentId = Integer.valueOf(code.substring(3));
        if (!_holders.containsKey(documentId))
            return new Answer(3, "Nie znaleziono dokumentu o kodzie " + code + ".", null);
        String holder = _holders.get(documentId);
        if (holder != null && !holder.equals(deviceId))
            return new Answer(3, "Dokument o kodzie " + code + " jest przypisany do innego urządzenia.", holder);
        _holders.put(documentId, deviceId);
        return new Answer(0, "Dokument o kodzie " + code + " przypisano do tego urządzenia.", deviceId);
    }
}
