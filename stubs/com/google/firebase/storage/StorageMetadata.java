// Stand-in for Firebase Storage's StorageMetadata: what is given with an upload (the content type is not kept).
package com.google.firebase.storage;

public class StorageMetadata {
    private StorageMetadata() { }

    public static class Builder {
        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() { return new StorageMetadata(); }
    }
}
