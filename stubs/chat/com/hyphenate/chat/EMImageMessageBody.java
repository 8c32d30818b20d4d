// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String fileName;

    public EMImageMessageBody(File imageFile) {
        fileName = imageFile.getName();
    }

    public String getFileName() {
        return fileName;
    }
}
