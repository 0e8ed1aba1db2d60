/*
 * Declares file operations: opening streams and sinks, deleting, existence checks, moving,
 * creating directories and measuring size.
 */
package fs;

import common.AltitudeTracker;

import streams.Source;
import streams.Stream;

import java.io.File;
import java.io.FileNotFoundException;

public interface FileStore {

    /**
     * Interface fields are implicitly static, so every implementation shares this single instance.
     */
    final AltitudeTracker helper = new AltitudeTracker();

    Stream openSource(File file);

    Source openInput(File file) throws FileNotFoundException;

    void delete(File file);

    boolean exists(File file);

    void move(File oldFile, File newFile);

    void createDirectory(File directory);

    Stream openSink(File file);

    long size(File file);
}
