package com.beltatia.platform_unity.platform;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.utilities.filestorage.FileStorageFailure;

import java.io.File;
import java.util.List;

import kotlin.Unit;

/**
 * File operations on the legacy authentication tree: checking for files and directories,
 * listing directories, moving an item and reading a file whole.
 */
public interface LegacyAuthenticationFileSystem {
  boolean directoryExists(File path);
  List<File> directories(File path);
  boolean fileExists(File path);
  /**
   * moveItem and readText answer failures as Outcome values; the other methods answer false or a
   * list.
   */
  Outcome<Unit, FileStorageFailure> moveItem(File source, File destination);
  Outcome<String, FileStorageFailure> readText(File path);
}
