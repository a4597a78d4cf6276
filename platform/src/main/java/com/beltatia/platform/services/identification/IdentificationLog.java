package com.beltatia.platform.services.identification;

import com.beltatia.platform.utilities.logging.ServiceLog;

/**
 * Logs through ServiceLog under the name "Identification".
 */
public final class IdentificationLog extends ServiceLog {
   public static final IdentificationLog INSTANCE = new IdentificationLog();

   private IdentificationLog() 
   {
      super("Identification");
   }
   
}
