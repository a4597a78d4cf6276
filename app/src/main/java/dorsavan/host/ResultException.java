/*
 * Checked exception carrying an integer code; the constructor that takes a cause always sets code
 * 1.
 */
package dorsavan.host;

public class ResultException extends Exception {

    public final int code;

    public ResultException(String details, Throwable throwable) {
        super(details, throwable);
        this.code = 1;
    }

    public ResultException(int code, String details) {
        super(details);
        this.code = code;
    }


    public ResultException(int code) {
        this.code = code;
    }

}
