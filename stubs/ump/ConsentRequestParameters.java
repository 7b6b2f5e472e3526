// Stand-in for Google's User Messaging Platform ConsentRequestParameters (built, then handed to the update).
package ump;

public class ConsentRequestParameters {
    /**
     * This is kept but never read, while UMP uses it.
     */
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent; }

    public static class Builder {
        private boolean tag;

        public Builder setTagForUnderAgeOfConsent(boolean tag) { this.tag = tag; return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(tag); }
    }
}
