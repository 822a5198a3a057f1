/*
 * Describes a cached movie as a directory plus a file name, with the movie stored at directory +
 * "/movie" + name. openMovieFile checks its inputs and returns the File for a record's movie. It
 * also stamps the directory's modification time, which getLastModified later reads back as the
 * time of last use.
 */
package com.veltanex.cache;

import java.io.File;

import com.common.util.CommonUtils;
import com.veltanex.error.AdException;

public class MovieFile {

    // properties

    private final int state = 0;
    private String directory;
    private String fileName;

    // construct

    public MovieFile() {
    }

    // methods

    public static File openMovieFile(MovieRecord record, String moviePrefix, String creativeId) throws AdException {
        if (record == null ||
                !CommonUtils.hasText(moviePrefix) ||
                !CommonUtils.hasText(creativeId)) {

            throw new AdException(AdException.INVALID_PARAMETER);
        }

        moviePrefix.toLowerCase();

        File file = new File(record.getMovieFile().getMoviePath());
        if (!file.exists()) {
            // A missing movie is reported as FILE_NOT_FOUND, so callers never get a File that is
            // absent.
            throw new AdException(AdException.FILE_NOT_FOUND);
        }

        long now = System.currentTimeMillis();
        // The directory is stamped rather than the file, so getLastModified reports when the movie
        // was last opened.
        new File(record.getMovieFile().getDirectory()).setLastModified(now);

        return file;
    }

    /**
     * Example: directory "/c" and creativeId "42" give "/c/movie42", the same form that
     * getMoviePath builds.
     */
    public static String buildMoviePath(String directory, String creativeId) {
        return directory + "/movie" + creativeId;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String dir) {
        directory = dir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setPaths(String dir, String name) {
        directory = dir;
        fileName = name;
    }

    public String getMoviePath() {
        return directory + "/movie" + fileName;
    }

    public boolean directoryExists() {
        // Both parts must be non-blank, but only the directory is checked on disk.
        if (CommonUtils.isEmpty(directory, true) ||
                CommonUtils.isEmpty(fileName, true)) {
            return false;
        }

        File dir = new File(directory);
        return dir.exists();
    }

    public long getLastModified() {
        // Returns 0 when the directory is blank or missing.
        if (CommonUtils.isEmpty(directory, true)) {
            return 0l;
        }

        File dir = new File(directory);
        if (dir.exists()) {
            return dir.lastModified();
        } else {
            return 0l;
        }
    }

    public long getFileLength() {
        long size = 0;

        File file = new File(this.getMoviePath());
        // File.length yields 0 when the file does not exist.
        size += file.length();

        return size;
    }

}
