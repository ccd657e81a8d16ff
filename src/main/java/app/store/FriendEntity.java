/*
 * Holds one friend row as FriendDao reads and writes it. Both dates start as the moment of
 * creation, and estado carries a FriendStatus value.
 */
package app.store;

import java.util.Date;

public class FriendEntity {
    public long id;
    public long idOnline;
    public String nombre;
    public String regId;
    public int puntuacion;
    public int avatar;
    public Date fecha = new Date();
    public Date ultimoContacto = new Date();
    public int estado;

    public enum FriendStatus {
        EST_PENDIENTE_ACEPTAR_AMISTAD(0), EST_PENDIENTE_RESP_AMISTAD(1), EST_AMIGO(2);

        public int value;

        FriendStatus(int val) {
            this.value = val;
        }

        /**
         * Only 0 and 1 have their own branch, so any other number, such as 5 or -1, yields
         * EST_AMIGO.
         */
        public static FriendStatus fromValue(int val) {
            if (val == 0) {
                return EST_PENDIENTE_ACEPTAR_AMISTAD;
            } else if (val == 1) {
                return EST_PENDIENTE_RESP_AMISTAD;
            }
            return EST_AMIGO;
        }
    }
}
