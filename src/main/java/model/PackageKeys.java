package model;

/** Client and verify keys of a downloadable package. */
public class PackageKeys {
    private String clientKey;
    private String verifyKey;

    /**
     * Both keys are held unchanged; this class neither checks nor transforms them.
     */
    public PackageKeys(String clientKey, String verifyKey) {
        this.clientKey = clientKey;
        this.verifyKey = verifyKey;
    }

    public String getClientKey() { return clientKey; }
    public String getVerifyKey() { return verifyKey; }
}
