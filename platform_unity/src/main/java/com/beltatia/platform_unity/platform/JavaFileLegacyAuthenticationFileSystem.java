/*
 * Implements the legacy authentication file operations directly on java.io.File. Each method that
 * catches a SecurityException turns it into a fallback rather than letting it escape: directories
 * answers an empty list, while moveItem and readText answer an Outcome.Failure carrying a
 * FileStorageFailure with the cause. moveItem never overwrites an existing destination.
 */
package com.beltatia.platform_unity.platform;

import android.util.Log;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.utilities.filestorage.FileStorageFailure;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.Unit;

/**
 * {@link LegacyAuthenticationFileSystem} backed by {@link java.io.File}.
 */
public final class JavaFileLegacyAuthenticationFileSystem implements LegacyAuthenticationFileSystem {
  @Override
  public boolean directoryExists(File path) {
    return path.isDirectory();
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<File> directories(File root) {
    // Shared fallback for an unreadable root; the double cast only retypes Kotlin's empty list.
    List<File> empty = (List<File>) (List<?>) CollectionsKt.emptyList();
    List<File> result;
    try {
      File[] items = root.listFiles();
      // listFiles answers null when root is not a directory or cannot be read, so that case also
      // yields the empty list.
      if (items != null) {
        ArrayList<File> list = new ArrayList<>();
        for (File item : items) {
          if (item.isDirectory()) {
            list.add(item);
          }
        }
        result = list;
      } else {
        result = empty;
      }
    } catch (SecurityException exception) {
      Throwable cause = exception;
      Log.w("Authentication", "Failed to list " + root.getPath() + ".", cause);
      result = empty;
    }
    return result;
  }

  @Override
  public boolean fileExists(File path) {
    return path.isFile();
  }

  @Override
  public Outcome<Unit, FileStorageFailure> moveItem(File source, File destination) {
    Outcome<Unit, FileStorageFailure> result;
    try {
      // Checked first, so an existing destination gets its own failure message and is never
      // replaced.
      if (destination.exists()) {
        result = new Outcome.Failure<>(new FileStorageFailure("Failed to move " + source.getPath() + ": " + destination.getPath() + " already exists.", null));
      } else {
        // renameTo reports failure by returning false rather than by throwing, so its result
        // decides the outcome.
        boolean success = source.renameTo(destination);
        if (success) {
          result = new Outcome.Success<>(Unit.INSTANCE);
        } else {
          result = new Outcome.Failure<>(new FileStorageFailure("Failed to move " + source.getPath() + " to " + destination.getPath() + ".", null));
        }
      }
    } catch (SecurityException exception) {
      result = new Outcome.Failure<>(new FileStorageFailure("Failed to move " + source.getPath() + " to " + destination.getPath() + ".", exception));
    }
    return result;
  }

  @Override
  public Outcome<String, FileStorageFailure> readText(File path) {
    try {
      // readText declares no checked exceptions; this keeps the IOException handler valid.
      if (false) {
        throw (IOException) null;
      }
      // Reads the whole file as UTF-8; an IOException it raises is caught below and answered as a
      // failure.
      String value = FilesKt.readText(path, Charsets.UTF_8);
      return new Outcome.Success<>(value);
    } catch (IOException exception) {
      return new Outcome.Failure<>(new FileStorageFailure("Failed to read " + path.getPath() + ".", exception));
    } catch (SecurityException exception) {
      return new Outcome.Failure<>(new FileStorageFailure("Failed to read " + path.getPath() + ".", exception));
    }
  }
}
