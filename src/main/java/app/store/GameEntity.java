/*
 * Holds one partida row for GameDao, plus enums that translate the stored integers for final state
 * and time limit. The constructor fills most fields that GameDao binds as strings or dates.
 * idAdversario and opponentName stay null, and callers must set them before GameDao.insert. Each
 * enum keeps its number in value, and fromValue maps back from that number rather than from
 * ordinal(), because declaration order differs from the numbers.
 */
package app.store;

import android.content.Context;

import com.midetra.oware.R;

import java.util.Date;

public class GameEntity {
    public long id;
    public long idOnline;
    public String idAdversario;
    public String opponentName;
    public int avatar;
    public String state;
    public Date fecha;
    public boolean userTurn;
    public boolean started;
    public int finalState;
    public String previousState;
    public int timeLimit;

    /**
     * state starts as two '@'-separated groups of seven '_'-separated numbers. previousState
     * starts as '', the same default the estadoanterior column uses. timeLimit 0 is
     * LIM_TIEMPO_NOLIMIT.
     */
    public GameEntity() {
        this.state = "4_4_4_4_4_4_0@4_4_4_4_4_4_0";
        this.fecha = new Date();
        this.previousState = "";
        this.timeLimit = 0;
    }

    public void describe() {
        StringBuilder infoLastGame = new StringBuilder();
        infoLastGame.append("PartidaEntity:");
        infoLastGame.append(", ID:").append(this.id);
        infoLastGame.append(", ID_Online:").append(this.idOnline);
        infoLastGame.append(", ID_Adversario:").append(this.idAdversario);
        infoLastGame.append(", Adversario:").append(this.opponentName);
        infoLastGame.append(", Avatar:").append(this.avatar);
        infoLastGame.append(", EstPartida:").append(this.state);
        infoLastGame.append(", Fecha:").append(this.fecha);
        infoLastGame.append(", TurnoUsuario:").append(this.userTurn);
        infoLastGame.append(", Comenzada:").append(this.started);
        infoLastGame.append(", EstFinal:").append(this.finalState);
    }

    public boolean isUserTurn() {
        return userTurn;
    }

    public String getState() {
        return state;
    }

    /**
     * value, not ordinal(), is what goes into finalState. EST_PENDIENTE_ACEPTAR_RETO is declared
     * first, so its ordinal is 0, but its value is 2.
     */
    public enum GameStatus {
        EST_PENDIENTE_ACEPTAR_RETO(2), EST_PENDIENTE_RESP_ACEPTAR_RETO(3), EST_PENDIENTE(4),
        EST_JUGANDO(1), EST_ANULADA_SIN_ADVERSARIO(5), EST_ANULADA_TIEMPO(6), EST_FIN_GANADA(7),
        EST_FIN_PERDIDA(8), EST_FIN_EMPATADA(9);

        public int value;

        GameStatus(int val) {
            this.value = val;
        }

        /**
         * Numbers without their own branch fall through to EST_PENDIENTE, so 4, 0 and any unknown
         * code all give that status.
         */
        public static GameStatus fromValue(int val) {
            if (val == 3) {
                return EST_PENDIENTE_RESP_ACEPTAR_RETO;
            } else if (val == 2) {
                return EST_PENDIENTE_ACEPTAR_RETO;
            } else if (val == 1) {
                return EST_JUGANDO;
            } else if (val == 5) {
                return EST_ANULADA_SIN_ADVERSARIO;
            } else if (val == 6) {
                return EST_ANULADA_TIEMPO;
            } else if (val == 7) {
                return EST_FIN_GANADA;
            } else if (val == 8) {
                return EST_FIN_PERDIDA;
            } else if (val == 9) {
                return EST_FIN_EMPATADA;
            }
            return EST_PENDIENTE;
        }
    }

    public enum TimeLimit {
        LIM_TIEMPO_NOLIMIT(0), LIM_TIEMPO_15MIN(1),
        LIM_TIEMPO_24HORAS(2), LIM_TIEMPO_48HORAS(3);

        public int value;

        TimeLimit(int val) {
            this.value = val;
        }

        /**
         * Any number outside 0 to 3 yields LIM_TIEMPO_NOLIMIT, the same result as 0.
         */
        public static TimeLimit fromValue(int val) {
            if (val == 0) {
                return LIM_TIEMPO_NOLIMIT;
            } else if (val == 1) {
                return LIM_TIEMPO_15MIN;
            } else if (val == 2) {
                return LIM_TIEMPO_24HORAS;
            } else if (val == 3) {
                return LIM_TIEMPO_48HORAS;
            }
            return LIM_TIEMPO_NOLIMIT;
        }

        /**
         * Takes the raw stored number rather than a TimeLimit and resolves a string resource with
         * the same mapping as fromValue. An unknown number such as 7 therefore shows the label
         * used for 0.
         */
        public static String getLabel(int val, Context context) {
            if (val == 0) {
                return context.getString(R.string.adversarios_retar_tiempo_opc1);
            } else if (val == 1) {
                return context.getString(R.string.adversarios_retar_tiempo_opc2);
            } else if (val == 2) {
                return context.getString(R.string.adversarios_retar_tiempo_opc3);
            } else if (val == 3) {
                return context.getString(R.string.adversarios_retar_tiempo_opc4);
            }
            return context.getString(R.string.adversarios_retar_tiempo_opc1);
        }
    }
}
