/*
 * A feature with no populate work, used to load backup records into the shared stats map.
 */
package com.obleno.ObleNo.util;

import com.obleno.ObleNo.ObleNo;

import java.io.File;
import java.io.IOException;

/**
 * Skeleton feature to automate backups and resets.
 */
public class BasicFeature extends AbstractFeature {

  private static final long serialVersionUID = 7251535417357463007L;

  public BasicFeature(ObleNo plugin) {
    super(plugin);
  }

  public BasicFeature(ObleNo plugin, File file) throws IOException,
      ClassNotFoundException {
    super(plugin);
    // Records whose interval and name already exist are kept as they are; a missing or empty file
    // adds nothing.
    addRecords(file);
  }

  @Override
  public void populate(Context context) {

  }
}
