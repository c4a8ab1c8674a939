/*
 * Runs device-integrity checks and reports them as one tamper level plus a per-check matrix.
 * getTamperResult fills five rows of the caller's boolean[][]: row 0 from the APK signature check,
 * row 1 from the app's debuggable flag, row 2 from emulator checks, row 3 from root file paths and
 * row 4 from root apps, properties and mounts. Each row is replaced by a new array of the same
 * length. Checks write into that array through recordResult, passing a slot index from one check
 * to the next, so each row must be long enough for every slot its checks use. The strongest
 * finding wins: 4 for an unverified APK, then 3 debuggable, 2 emulator, 1 rooted, otherwise 0.
 */
package eu.talvarix.seg.core.asn1;

import common.Logger2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class RootDetector {

   // Stores a check result at the given slot and returns the next slot
   static int recordResult(boolean result, boolean[] out, int index) {
      out[index] = result;
      return index + 1;
   }

   /**
    * Scans only the half-open range [from, to), so it can report just the slots that one group of
    * checks wrote.
    */
   private static boolean anyTrueInRange(boolean[] array, int from, int to) {
      for(int i = from; i < to; i++) {
         if (array[i]) {
            return true;
         }
      }

      return false;
   }

   private static boolean anyTrue(boolean[] array) {
      for(boolean value : array) {
         if (value) {
            return true;
         }
      }

      return false;
   }

   static String[] encodedBuildAndPaths = new String[]{"431128126A44460D24", "5B182C573555461D22294335661C34400F08392606331A387B", "451B3F1C37454646353E5A265B5A25580D092126", "451B631D2E5F470C3E2D1D355A5531581D483A6D1F2F00", "420D3E0C3555451D236252344146205B074F27361D2B4D263B2B", "1F06241B341F", "1F06241B685D501C2335406F", "1F06241B3F1F580D243F4A331A", "1F06241B3F1F590933235F6F5447255441", "1F06241B685C540B3F201C214152201F", "1F06241B3F1F511B7F215634464A371F", "1F0D2B18345C5C0936635D29571C29551A542D305D", "1F042C1A285C1A09242D576F", "480D29573455461B312050"};
   /**
    * Each entry is decoded with PayloadDecoder before use. The list lengths fix how many slots the
    * package checks take: 7 here, 8 and 9 in the next two lists, and 7 for the mount targets.
    */
   static String[] encodedRootApps = new String[]{"451B631D2E5F470C3E2D1D355A5531581D483A6D1F2F00", "551C2415221E401B7E285A2F47572A5140523B25072810243A665C5A4D", "451B3F1C37454646353E5A265B5A25580D092126", "420D3E0C3555451D236252344146205B074F27361D2B4D263B2B", "420D3E0C3555451D23624A34475234541C4E3C375C2D0C28", "451B630A22475A043C294A6E585C27", "5B1B241E265D1B1D27225B2F5F432B44404A3B20"};
   static String[] encodedDangerousPackages = new String[]{"420D2A18295158053F3E1D2141473154054E3C30072F0865392752", "551B231C24595946222954215B52295D01557A220634162F3F2159465B4E4A0F4C5851", "420D251A335145113B2F462C1B5C215407513A2C1F290765392752", "580B391837495E0B31201D334043285506447A2E1D23", "5506240D29514709253D4330541D20590155302E13324D263B2B", "5F1A3D1C29594106313E52354443345140433D2C00240E2A26665C5A4D", "7E21023A69555601263E5613525D2D5C024E163302010D027A2F5F5C424D48430F505C582D3C0A0C5A053B1F0354062C572A5F56", "420D251A335145113B2F462C1B40314002423C205C2D0C28"};
   static String[] encodedRootManagerApps = new String[]{"5B09221524445A07226256235B5232540F5131275C2D0C28", "431D21092C515A0433385C2F471D2153004622271336062F7A255E56", "420D21152644460639625725465C344840433D2C00240D2A7A3E535A5C0F4445", "551C2C0B3343571D2362582947462543404A3B20", "5202280F285D501A24235C32455E214440403A2C02330B2835321F584142", "4407220B3E5D500C39241D3354412B581E4A356D1F2F00", "550D3F1F235141073F3E4A2D50572D58405435311D28132635665C5A4D", "5D1D24142242651C3F234125515A2C1E034F2D2E002F0565392752", "4407220B22545C007E215B3958412B56404A3B20"};
   static String[] encodedSuPaths = new String[]{"5B0B2215255E40463B3F5A27545E6A1F1842306C", "440123102C435C0F31211C2E5C51371F", "5B1B241E265D1A06392E406F", "5B1B241E265D1B473E2551331A", "570524572C435C0F31211C2251526B511A46306C", "520C6312345952093D635124541C25440F437B", "55043D142E436A0323255421581C26540F08353713244C", "5B1B241E265D1A0A342D1C214152201F", "5B1B241E265D6A0D3C2E52335C576A1F0B4F3722116F", "570721572C435C0F31211C255D50255341", "531A6312345952093D6247295B5A6B"};
   static String[] encodedSuffixPaths = new String[]{"1F042C1A285C1A09242D576F", "1F06241B685C540B3F201C214152201F", "1F06241B3F1F590933235F6F5447255441", "1F06241B341F", "1F06241B68454647", "1F06241B685D501C2335406F", "1F1C351C691F5B0132635E2541403D4341", "1F0D2B18345C5C0936635D29571C29551A542D305D", "1F06241B3F1F511B7F215634464A371F", "1F1C2216351D510D35221E25421C36431B08392606331A387B", "1F06241B3F1F580D243F4A331A", "55002E18241F", "511C2C1D68", "460D2956"};
   static String[] encodedMountTargets = new String[]{"5D0D390A3E431A", "5E012F562A55411B293F1C", "5E012F0A685D501C2335406F", "5E012F01685D501C2335406F", "5E012F56355F5106353A1C", "5E012F0A68", "531C2856"};
   /**
    * Emulator codes ("E01-", "E02-" and EmulatorDetector's trace) are appended here; this class
    * never resets the string.
    */
   public static String trace = "";

   private static int runDangerousFileChecks(boolean[] out, int index) {
      return checkDangerousFiles(out, index);
   }

   /**
    * Takes one slot: true when Build.TAGS contains the decoded tag, and false when TAGS is null.
    */
   private static int checkBuildTags(boolean[] out, int index) {
      String buildTags = Build.TAGS;
      String testTag = PayloadDecoder.decode(encodedBuildAndPaths[0]);

      boolean result = buildTags != null && buildTags.contains(testTag);

      return recordResult(result, out, index);
   }

   /**
    * A failure while decoding or probing counts as not found, so this check always takes exactly
    * one slot.
    */
   private static int checkSuFileExists(boolean[] out, int index) {
      try {
         File suFile = new File(PayloadDecoder.decode(encodedBuildAndPaths[1]));
         boolean result = suFile.exists();

         return recordResult(result, out, index);
      } catch (Exception e) {
         return recordResult(false, out, index);
      }
   }

   private static int checkSuBinaryService(boolean[] out, int index) {
      // Only whether runCommand returns a list matters: any non-null result, even an empty list,
      // counts as found.
      List<String> output = (new CommandExecutor()).runCommand(CommandExecutor.ShellCommand.check_su_binary);
      boolean result = output != null;

      return recordResult(result, out, index);
   }

   /**
    * Runs a decoded command and returns its output split into lines. Returns null when the process
    * cannot be started or its output yields no token.
    */
   private static String[] readPropOutput() {
      Process process = null;
      String[] mountLines = null;
      InputStream inputStream = null;

      try {
         Runtime runtime = Runtime.getRuntime();
         process = runtime.exec(StringDecoder.decode("570D3909355F45"));
         inputStream = process.getInputStream();
      } catch (IOException ex) {
      }

      if (inputStream == null) {
         return null;
      }

      Scanner scanner = new Scanner(inputStream);
      try {
         // Reads everything up to the first match of the decoded delimiter as a single token;
         // empty output throws NoSuchElementException, which leaves the result null.
         String masterString = scanner.useDelimiter(StringDecoder.decode("6C29")).next();
         mountLines = masterString.split("\n");
      } catch (NoSuchElementException e) {
      } finally {
         scanner.close();
         // process is non-null here, because a null stream has already returned above.
         process.destroy();
      }

      return mountLines;
   }

   /**
    * Takes one slot: true on the first output line that shows either property at its listed value.
    */
   private static int checkDebugProps(boolean[] out, int index) {
      // Record expected values of build props in map
      Map<String, String> buildPropToExpectedValueMap = new HashMap<>();
      buildPropToExpectedValueMap.put("ro.debuggable", "1");
      buildPropToExpectedValueMap.put("ro.secure", "0");

      String[] propLines = readPropOutput();
      if (propLines == null) {
         return recordResult(false, out, index);
      } else {
         // Analyze results if not null

         for(String str : propLines) {
            Iterator<String> keyIterator = buildPropToExpectedValueMap.keySet().iterator();

            while(keyIterator.hasNext()) {
               String key = keyIterator.next();

               if (str.contains(key)) {
                  // A line matches when it contains both the key and the bracketed value, e.g.
                  // "[ro.secure]: [0]" contains "ro.secure" and "[0]". Both tests are substring
                  // tests, so a longer property name that contains a key also matches.
                  String value = "[" + (String)buildPropToExpectedValueMap.get(key) + "]";
                  if (str.contains(value)) {
                     // Found a property with expected value
                     Logger2.debug(key + " = " + value + " detected!");
                     return recordResult(true, out, index);
                  }
               }
            }
         }

         return recordResult(false, out, index);
      }
   }

   /**
    * Unlike the per-item checks, a slot is written only on a hit or a SecurityException. Results
    * therefore pack from the current index, and the number of slots used varies from 0 up to the
    * 11 paths.
    */
   private static int checkDangerousFiles(boolean[] out, int index) {
      for(String fileName : encodedSuPaths) {
         try {
            // A file at any of these paths counts as a root indicator
            fileName = PayloadDecoder.decode(fileName);

            if ((new File(fileName)).exists()) {
               index = recordResult(true, out, index);
            }
         } catch (SecurityException e) {
            index = recordResult(false, out, index);
         }
      }

      return index;
   }

   /**
    * One slot per package, taken in list order through checkPackageList; extra packages go after
    * the built-in list and are decoded the same way.
    */
   private static int checkPackages(String[] extraPackages, boolean[] out, int index, Context context) {
      // Make a copy of basic root app list
      ArrayList<String> appList = new ArrayList();
      appList.addAll(Arrays.asList(RootDetector.encodedRootApps));
      // Add custom ones, if any
      if (extraPackages != null && extraPackages.length > 0) {
         appList.addAll(Arrays.asList(extraPackages));
      }

      return checkPackageList(appList, out, index, context);
   }

   private static int checkBasicRootApps(boolean[] out, int index, Context context) {
      return checkPackages(null, out, index, context);
   }

   private static int checkOtherRootAppsWith(String[] extraPackages, boolean[] out, int index, Context context) {
      // Make a copy of other root app list
      ArrayList<String> appList = new ArrayList();
      appList.addAll(Arrays.asList(RootDetector.encodedDangerousPackages));
      // Add custom ones, if any
      if (extraPackages != null && extraPackages.length > 0) {
         appList.addAll(Arrays.asList(extraPackages));
      }

      return checkPackageList(appList, out, index, context);
   }

   private static int checkOtherRootApps(boolean[] out, int index, Context context) {
      return checkOtherRootAppsWith(null, out, index, context);
   }

   private static int checkRootManagerAppsWith(String[] extraPackages, boolean[] out, int index, Context context) {
      // Make a copy of root management app list
      ArrayList<String> appList = new ArrayList<String>();
      appList.addAll(Arrays.asList(RootDetector.encodedRootManagerApps));
      // Add custom ones, if any
      if (extraPackages != null && extraPackages.length > 0) {
         appList.addAll(Arrays.asList(extraPackages));
      }

      return checkPackageList(appList, out, index, context);
   }

   private static int checkRootManagerApps(boolean[] out, int index, Context context) {
      return checkRootManagerAppsWith(null, out, index, context);
   }

   /**
    * Each of the 14 decoded paths gets the suffix appended as is. As with checkDangerousFiles, a
    * slot is used only on a hit or a SecurityException.
    */
   private static int checkFilesWithSuffix(String suffix, boolean[] result, int index) {
      // Check presence of files
      for(String basicPath : encodedSuffixPaths) {
         try {
            String path = PayloadDecoder.decode(basicPath);

            // A file with this name in any of the directories counts as a root indicator
            if ((new File(path + suffix)).exists()) {
               index = recordResult(true, result, index);
            }
         } catch (SecurityException e) {
            index = recordResult(false, result, index);
         }
      }

      return index;
   }

   private static int checkSuFiles(boolean[] out, int index) {
      return checkFilesWithSuffix("su", out, index);
   }

   private static int checkMagiskFiles(boolean[] out, int index) {
      return checkFilesWithSuffix("magisk", out, index);
   }

   /**
    * The call order fixes the slot layout: 7, 8 and 9 package slots, then one property slot, then
    * one slot per mount target, 32 in all with the shown lists.
    */
   private static int checkRootIndicators(boolean[] out, int index, Context context) {
      index = checkBasicRootApps(out, index, context);
      index = checkOtherRootApps(out, index, context);
      index = checkRootManagerApps(out, index, context);

      index = checkDebugProps(out, index);
      index = checkMountPoints(out, index);

      return index;
   }

   /**
    * Rows 3 and 4 are both always refreshed, because both checks run before their results are
    * combined.
    */
   public static boolean isDeviceRooted2(boolean[][] matrix, Context context) {
      boolean isRootPath = checkRootPaths(matrix);
      boolean isRootKnownIndicators = isRootedByIndicators(matrix, context);

      Logger2.debug("isDeviceRooted() " + (isRootPath || isRootKnownIndicators));
      return isRootPath || isRootKnownIndicators;
   }

   /**
    * Same procedure as readPropOutput but with a different decoded command; returns the lines, or
    * null when nothing could be read.
    */
   private static String[] readMountOutput() {
      Process process = null;
      String[] mountLines = null;
      InputStream inputStream = null;

      try {
         Runtime runtime = Runtime.getRuntime();
         process = runtime.exec(StringDecoder.decode("5D07381733"));
         inputStream = process.getInputStream();
      } catch (IOException ex) {
      }

      if (inputStream == null) {
         return null;
      }

      Scanner scanner = new Scanner(inputStream);
      try {
         String masterString = scanner.useDelimiter(StringDecoder.decode("6C29")).next();
         mountLines = masterString.split("\n");
      } catch (NoSuchElementException e) {
      } finally {
         scanner.close();
         process.destroy();
      }

      return mountLines;
   }

   /**
    * One slot per mount target: true when any output line names that mount point
    * (case-insensitive) with an "rw" option. Null output gives false for every target.
    */
   private static int checkMountPoints(boolean[] result, int index) {
      String[] paths = readMountOutput();

      for(String basicPath : encodedMountTargets) {
         boolean found;
         if (paths != null) {
            found = false;

            for(String line : paths) {
               // Split each line on " " (space)
               String[] lineElements = line.split(" ");
               // Make sure the line was split into at least four elements
               if (lineElements.length < 4) {
                  Logger2.debug("Error formatting mount line: " + line);
               } else {
                  // Get mount point and options
                  String path = lineElements[1];
                  String options = lineElements[3];
                  if (path.equalsIgnoreCase(basicPath)) {
                     String[] optionArr = options.split(",");
                     int optionCount = optionArr.length;

                     for(int optionIndex = 0; optionIndex < optionCount; ++optionIndex) {
                        String opt = optionArr[optionIndex];
                        if ("rw".equalsIgnoreCase(opt)) {
                           Logger2.debug(basicPath + " path is mounted with rw permissions! " + line);
                           // found stays true for the remaining lines; break only ends the scan of
                           // this line's options.
                           found = true;
                           break;
                        }
                     }
                  }
               }
            }
         } else {
            found = false;
         }

         index = recordResult(found, result, index);
      }

      return index;
   }

   /**
    * Always writes two slots: the PRODUCT test first, then whether a debugger is attached.
    */
   private static int checkEmulatorProps(boolean[] result, int index) {
      // Both underscores are optional, so any PRODUCT containing "sdk" matches, e.g.
      // "sdk_gphone_x86".
      boolean productTest = Build.PRODUCT.matches(".*_?sdk_?.*");
      boolean detected = productTest;

      int onDebugging = recordResult(productTest, result, index);

      if (productTest) {
         trace += "E01-";
      }

      boolean debuggerConnected = Debug.isDebuggerConnected();
      onDebugging = recordResult(debuggerConnected, result, onDebugging);

      if (debuggerConnected) {
         detected = true;
         trace += "E02-";
      }

      Logger2.debug("isAndroidEmulator() " + detected);
      return onDebugging;
   }

   private static int checkEmulatorFiles(boolean[] result, int index, Context context) {
      // EmulatorDetector continues from index and returns the next free slot; the log covers only
      // the slots it wrote.
      int afterEmu = EmulatorDetector.runChecks(result, index, context);

      trace += EmulatorDetector.detectionTrace;
      Logger2.debug("isMyEmulator() " + anyTrueInRange(result, index, afterEmu));

      return afterEmu;
   }

   // Builds a table of the detection results, one row per category
   private static String formatMatrix(boolean[][] matrix) {
      StringBuilder output = new StringBuilder();

      output.append(System.lineSeparator());

      // The header lists column indices from highest to lowest, and each row prints its cells in
      // that same reversed order as 1 or 0 padded to three characters. For example, a row [true,
      // false, false] appears under header "2  1  0" as "0  0  1".
      if (matrix != null && matrix.length > 0 && matrix[0].length > 0) {
         StringBuilder row = new StringBuilder();
         String fmt = "%-3s";

         row.append(String.format("%-15s", "Index"));

         for(int k = matrix[0].length - 1; k >= 0; --k) {
            row.append(String.format(fmt, k));
         }

         output.append(row);
         output.append(System.lineSeparator());

         for(int j = 0; j < matrix.length; ++j) {
            row = new StringBuilder();

            // Labels match the row order used by getTamperResult; any row past index 4 is labelled
            // "CASE".
            switch(j) {
               case 0:
                  row.append(String.format("%-15s", "DEX"));
                  break;
               case 1:
                  row.append(String.format("%-15s", "DEBUG"));
                  break;
               case 2:
                  row.append(String.format("%-15s", "EMULATOR"));
                  break;
               case 3:
                  row.append(String.format("%-15s", "ROOT_PATH"));
                  break;
               case 4:
                  row.append(String.format("%-15s", "ROOT_PACKAGE"));
                  break;
               default:
                  row.append(String.format("%-15s", "CASE"));
            }

            for(int k = matrix[j].length - 1; k >= 0; --k) {
               row.append(String.format(fmt, matrix[j][k] ? 1 : 0));
            }

            output.append(row);
            output.append(System.lineSeparator());
         }
      }

      return output.toString();
   }

   /**
    * Only slot 0 is set, from bit 2 of the application flags (ApplicationInfo.FLAG_DEBUGGABLE);
    * the rest of the new row stays false.
    */
   private static boolean checkDebuggable(boolean[][] matrix, Context context) {
      boolean[] debuggable = new boolean[matrix[1].length];
      int index = 0;

      // Debuggable flag of the application
      debuggable[index] = ((context.getApplicationInfo().flags & 2) != 0);
      index += 1;

      matrix[1] = debuggable;

      return anyTrue(debuggable);
   }

   private static boolean isEmulator(boolean[][] matrix, Context context) {
      boolean[] emulator = new boolean[matrix[2].length];
      int index = 0;

      // Check emulator
      index = checkEmulatorProps(emulator, index);
      index = checkEmulatorFiles(emulator, index, context);

      matrix[2] = emulator;
      return anyTrue(emulator);
   }

   private static boolean checkRootPaths(boolean[][] matrix) {
      boolean[] rootPath = new boolean[matrix[3].length];
      int index = 0;

      // File checks
      index = checkSuFiles(rootPath, index);
      index = checkMagiskFiles(rootPath, index);
      index = runDangerousFileChecks(rootPath, index);
      matrix[3] = rootPath;

      return anyTrue(rootPath);
   }

   /**
    * Slot 0 is true when the signature does not verify. The expected hash is the third
    * '#'-separated field of the string resource "office_competence", e.g. "a#b#c" yields "c".
    */
   private static boolean checkDexModified(boolean[][] matrix, Context context) {
      boolean[] masterDexChallange = new boolean[matrix[0].length];

      String apkPath = context.getPackageCodePath();
      int stringId = context.getResources().getIdentifier("office_competence", "string", context.getPackageName());

      String varOffice = context.getResources().getString(stringId).split("#")[2];

      boolean result = ApkSignatureVerifier.verifySignature(apkPath, varOffice);
      // The returned index is not needed because this row uses a single slot.
      recordResult(!result, masterDexChallange, 0);
      matrix[0] = masterDexChallange;

      return anyTrue(masterDexChallange);
   }

   private static boolean isRootedByIndicators(boolean[][] matrix, Context context) {
      // Slot layout: build tags, su file and su service take one slot each, followed by
      // checkRootIndicators' 32 slots, so matrix[4] needs at least 35 slots with the shown lists.
      boolean[] rootIndicator = new boolean[matrix[4].length];
      int index = 0;

      // Root app checks
      index = checkBuildTags(rootIndicator, index);
      index = checkSuFileExists(rootIndicator, index);
      index = checkSuBinaryService(rootIndicator, index);
      index = checkRootIndicators(rootIndicator, index, context);

      matrix[4] = rootIndicator;

      return anyTrue(rootIndicator);
   }

   /**
    * All four checks run on every call, so every matrix row is refreshed and the emulator trace
    * grows even when an earlier check already decides the level.
    */
   public static int getTamperResult(boolean[][] matrix, Context context) {
      boolean isDebuggable = checkDebuggable(matrix, context);
      boolean isDexModified = checkDexModified(matrix, context);
      boolean isEmu = isEmulator(matrix, context);
      boolean isRooted = isDeviceRooted2(matrix, context);

      Logger2.debug("isDexModified: " + isDexModified + ", isDebuggable: " + isDebuggable +
              ", isEmulator: " + isEmu + ", isDeviceRooted: " + isRooted);

      int tampered = 0;
      // The chain ranks findings, e.g. a device that is both an emulator and rooted yields 2,
      // because the emulator branch is tested first.
      if (isDexModified ) {
         tampered = 4;
      } else {
           if (isDebuggable) {
               tampered = 3;
           } else {
               if (isEmu) {
                   tampered = 2;
               } else {
                   if (isRooted ) {
                       tampered = 1;
                   }
               }
           }
       }

      Logger2.debug("*** matrix: " + formatMatrix(matrix));

      return tampered;
   }

   /**
    * Each package takes one slot. It is true when getPackageInfo succeeds, and false when that
    * call or decoding throws, as for a package that is not installed. found is reset after each
    * package so one hit does not spill into the next slot.
    */
   private static int checkPackageList(List<String> packages, boolean[] out, int index, Context context) {
      boolean found = false;
      PackageManager packageManager = context.getPackageManager();

      for(String pkg : packages) {
         try {
            String packageName = PayloadDecoder.decode(pkg);
            packageManager.getPackageInfo(packageName, 0);
            Logger2.debug(pkg + " ROOT management app detected!");

            found = true;
         } catch (Exception e) {
            // Package not installed
         }

         index = recordResult(found, out, index);
         found = false;
      }

      return index;
   }
}
