/*
 * Classifies the running operating system with substring tests on the lowercased os.name property,
 * which is read once at class load. Each method tests independently, so more than one can be true.
 */
package com.quameto.app.notecasedocspc.util;

public class OSValidator {
 
	private static String OS = System.getProperty("os.name").toLowerCase();

   public static boolean isWindows() {

      if (OS.indexOf("win") >= 0) {return true;}
      else {return false;}
   }

   public static boolean isMac() {

      if (OS.indexOf("mac") >= 0) {return true;}
      else {return false;}
   }

   public static boolean isLinux() {

      if (OS.indexOf("nux") >= 0) {return true;}
      else {return false;}
   }

   public static boolean isUnix() {

      // A name that contains "aix" counts as Unix, as does one containing "nix".
      if (OS.indexOf("nix") >= 0 || OS.indexOf("aix") >= 0) {return true;}
      else {return false;}
   }

   public static boolean isSolaris() {

      if (OS.indexOf("sunos") >= 0) {return true;}
      else {return false;}
   }
}
