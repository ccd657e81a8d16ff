/*
 * Holds one mensaje row for MessageDao. The constructor sets matchId to 0, the date to the moment
 * of creation and shown to false. senderId, recipientId and message stay null and must be filled
 * before MessageDao.insert, which binds them as strings. onlineId and matchId together form the
 * key that insert uses to skip duplicates.
 */
package app.store;

import java.util.Date;

public class MessageEntity {
    public long id;
    public String senderId;
    public String recipientId;
    public String message;
    public long matchId;
    public int onlineId;
    public Date fecha;
    public boolean shown;

    public MessageEntity() {
        this.matchId = 0;
        this.fecha = new Date();
        this.shown = false;
    }

    public void describe() {
        StringBuilder infoLastMessage = new StringBuilder();
        infoLastMessage.append("MensajeEntity:");
        infoLastMessage.append(", ID:").append(this.id);
        infoLastMessage.append(", ID_Partida:").append(this.matchId);
        infoLastMessage.append(", ID_Online:").append(this.onlineId);
        infoLastMessage.append(", ID_RegEnvia:").append(this.senderId);
        infoLastMessage.append(", ID_RegRecibe:").append(this.recipientId);
        infoLastMessage.append(", MSG:").append(this.message);
        infoLastMessage.append(", Fecha:").append(this.fecha);
        infoLastMessage.append(", Mostrado:").append(this.shown);
    }
}
