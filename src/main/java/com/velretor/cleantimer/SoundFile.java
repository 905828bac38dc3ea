/*
 * Pairs a sound's display name with its file name including extension, both fixed at construction.
 */
package com.velretor.cleantimer;

public class SoundFile {
    private String fileName;
    private String fileWithExtension;

    public SoundFile(String name, String fullName) {

        this.fileName = name;
        this.fileWithExtension = fullName;

    }

    public String getFileName() {
        return fileName;
    }

    public String getFileWithExtension() {
        return fileWithExtension;
    }

    /**
     * Yields only the plain name, without the extension.
     */
    @Override
    public String toString() {
        return this.fileName;
    }
}
