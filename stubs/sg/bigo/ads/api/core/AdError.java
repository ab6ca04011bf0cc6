package sg.bigo.ads.api.core;

/**
 * Stand-in for the ad SDK's error class, which no registry serves: it only carries an error's
 * code, sub-code and message to the callback that reads them.
 */
public class AdError {
    public final int code;
    public final int subCode;
    public final String message;

    public AdError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + "/" + subCode + ": " + message;
    }
}
