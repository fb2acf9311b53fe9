/*
 * Turns the newest entries of MainActivity's log buffers into timestamped text rows, written
 * either to a file in the public Documents folder or to an in-memory text that is uploaded through
 * DropboxClient. prvic must run first to take a snapshot of the stored settings and date.
 * vsakoSekundo then compares each call's settings and date with that snapshot, starts a new file
 * name when they differ, and at fixed clock seconds builds a row with zapisVrstice and passes it
 * to zapisLog. The static fields potDatoteka, novaDatoteka, dropboxZapisi and zapisBuffer carry
 * the current file name and pending text between calls. On every tenth second it can also upload a
 * short live summary.
 */
package com.melvarel.windyanemometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class Logging {
    /**
     * All settings come from this SharedPreferences file in private mode (0); integer keys such as
     * SP_unit, LogInt and LogDest are cast down to byte or short.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Set whenever the file name changes; the next write to the cloud destination clears it,
     * renames the file with the current time and prepends the header.
     */
    public static boolean novaDatoteka;
    /**
     * Whole text of the current cloud log file, header included; it is only emptied when a new
     * file starts, so each upload sends the full file so far.
     */
    public static String dropboxZapisi = "";
    /**
     * Summary strings filled by hitrostSmerTemperatura and read by liveData; they keep their
     * previous values when no sensor address is set.
     */
    static String averSp_s;
    static String maxSp_s;
    static String temp_s;
    static String dir_s;
    /**
     * Rows whose local write threw IOException; they are prepended to the next successful write
     * and then cleared.
     */
    static String zapisBuffer = "";
    /**
     * Current log file name, shared by the local and cloud destinations, in the form
     * prefix_dd_mm_yyyy_hh_mm_ss.txt.
     */
    static String potDatoteka = "";
    /**
     * Filled by pridobiEnote just before glava builds a header.
     */
    static byte loggingInterval;
    static byte enotaHitrost;
    static byte enotaTemp;
    /**
     * Settings seen on the previous call; vsakoSekundo compares them with the nova_* values read
     * now, then copies the new ones over.
     */
    private byte stara_SP_unit;
    private byte stara_T_unit;
    private byte stara_LogDest;
    private byte stara_LogInt;
    private short stara_WS_add;
    private short stara_WD_add;
    /**
     * Day of month and zero-based month seen on the previous call, used to detect a rollover.
     */
    private byte star_dan;
    private byte star_mesec;
    private byte nova_SP_unit;
    private byte nova_T_unit;
    private byte nova_LogDest;
    private byte nova_LogInt;
    private short nova_WS_add;
    private short nova_WD_add;
    private byte nov_dan;
    private byte nov_mesec;
    private boolean stara_vrsta_senzorja;
    private boolean nova_vrsta_senzorja;
    private boolean LogON;
    private boolean cloudLive;

    /**
     * Must be called before vsakoSekundo. It seeds the snapshot of previous settings and date, so
     * the first comparison reacts only to real changes. Without it the fields start at 0/false,
     * and any non-default setting would look like a change and open another file. It also names a
     * first file stamped with the current time and marks it as new.
     */
    public void prvic(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(PREFS_NAME, 0);
        stara_SP_unit = (byte) uNastavitve.getInt("SP_unit", 0);
        stara_T_unit = (byte) uNastavitve.getInt("T_unit", 0);
        stara_LogDest = (byte) uNastavitve.getInt("LogDest", 0);
        stara_LogInt = (byte) uNastavitve.getInt("LogInt", 0);
        stara_WS_add = (short) uNastavitve.getInt("WS_add", 0);
        stara_WD_add = (short) uNastavitve.getInt("WD_add", 0);
        stara_vrsta_senzorja = uNastavitve.getBoolean("vrsta_senzorja", false);
        star_dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        star_mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
        dropboxZapisi = "";
        novaDatoteka = true;
        LogON = uNastavitve.getBoolean("LogON", false);
    }

    /**
     * Compares settings and date with the previous call, then logs on clock boundaries. Each check
     * fires only if the call lands in the matching second, e.g. second 0 for the one-minute
     * interval, so a skipped second skips that row.
     */
    public void vsakoSekundo(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(PREFS_NAME, 0);
        // Same key as nova_LogInt; this copy chooses which of the writes below fires.
        byte LogInt = (byte) uNastavitve.getInt("LogInt", 0);

        nova_SP_unit = (byte) uNastavitve.getInt("SP_unit", 0);
        nova_T_unit = (byte) uNastavitve.getInt("T_unit", 0);
        nova_LogDest = (byte) uNastavitve.getInt("LogDest", 0);
        nova_LogInt = (byte) uNastavitve.getInt("LogInt", 0);
        nova_WS_add = (short) uNastavitve.getInt("WS_add", 0);
        nova_WD_add = (short) uNastavitve.getInt("WD_add", 0);
        nova_vrsta_senzorja = uNastavitve.getBoolean("vrsta_senzorja", false);

        LogON = uNastavitve.getBoolean("LogON", false);


        // A change of unit, destination or interval would make new rows disagree with the existing
        // header, so a fresh timestamped file and an empty cloud text are started.
        if (stara_SP_unit != nova_SP_unit || stara_T_unit != nova_T_unit || stara_LogDest != nova_LogDest || stara_LogInt != nova_LogInt) {
            potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
            dropboxZapisi = "";
            novaDatoteka = true;
        }
        // Changing the sensor type or an address also changes the prefix from predpona, so it
        // starts a new file too.
        if (nova_vrsta_senzorja != stara_vrsta_senzorja || nova_WS_add != stara_WS_add || nova_WD_add != stara_WD_add) {
            potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
            dropboxZapisi = "";
            novaDatoteka = true;
        }

        // Copied only after both checks, so each change starts exactly one new file.
        stara_SP_unit = nova_SP_unit;
        stara_T_unit = nova_T_unit;
        stara_LogDest = nova_LogDest;
        stara_LogInt = nova_LogInt;
        stara_vrsta_senzorja = nova_vrsta_senzorja;
        stara_WS_add = nova_WS_add;
        stara_WD_add = nova_WD_add;

        nov_dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        nov_mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);

        // Interval 0 (10s) rolls to a new file when the day changes; 1 and 2 (1min, 10min) when
        // the month changes; other values never roll over. The stored date is updated afterwards,
        // so the rollover fires only on the first call of the new day or month.
        if (nova_LogInt == 0) {
            if (nov_dan != star_dan) {
                imeNoveDatoteke(context);
            }
        } else if (nova_LogInt == 1 || nova_LogInt == 2) {
            if (nov_mesec != star_mesec) {
                imeNoveDatoteke(context);
            }
        }
        star_dan = nov_dan;
        star_mesec = nov_mesec;

        byte minute = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        byte sekunde = (byte) Calendar.getInstance().get(Calendar.SECOND);

        cloudLive = uNastavitve.getBoolean("cloudLive", false);
        // The live upload runs on seconds 0, 10, 20 and so on, and only when DropboxClient reports
        // a link.
        if(cloudLive) {
            if (sekunde % 10 == 0 && DropboxClient.isLinked()) {
                liveData(context);
            }
        }
        if (LogON == true) {
            // LogInt 0 writes on every tenth second from the last 5 buffer entries. LogInt 1
            // writes at second 0 from the last 30. LogInt 2 writes at second 0 of minutes 0, 10,
            // 20 and so on, from the last 300.
            if (sekunde % 10 == 0 && LogInt == 0) {
                zapisVrstice(context, 5);
            }
            if (sekunde == 0 && LogInt == 1) {
                zapisVrstice(context, 30);
            }
            if (sekunde == 0 && minute % 10 == 0 && LogInt == 2) {
                zapisVrstice(context, 300);
            }
        }
    }

    /**
     * Builds one CSV row from the last num_seks entries of MainActivity's buffers and hands it to
     * zapisLog. Nothing is written unless a sensor is set up: with vrsta_senzorja set, only WS_add
     * > 0 counts; otherwise either address above 0 does.
     */
    private static void zapisVrstice(Context context, int num_seks) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        byte SP_unit = (byte) uNastavitve.getInt("SP_unit", 0);
        byte T_unit = (byte) uNastavitve.getInt("T_unit", 0);
        short WS_add = (short) uNastavitve.getInt("WS_add", 0);
        short WD_add = (short) uNastavitve.getInt("WD_add", 0);
        boolean samo_hitrost_aktivirana = uNastavitve.getBoolean("vrsta_senzorja", false);

        if((samo_hitrost_aktivirana == true && WS_add > 0) || (samo_hitrost_aktivirana == false && (WS_add > 0 || WD_add > 0))) {
            int i, j;
            double povp_hitrost = 0;
            double max_hitr = -1;
            short povp_smer = -1;
            double povpTemp = 0;

            //izracun povprecja hitrosti
            i = 0;
            // Indices 300 - num_seks through 299 are the newest entries, e.g. num_seks 30 reads
            // 270..299; slots equal to 10000 are skipped.
            for (j = 300 - num_seks; j <= 299; j++) {
                if (MainActivity.averSpeedLogBuff[j] != 10000.0) {
                    povp_hitrost += MainActivity.averSpeedLogBuff[j];
                    i++;
                }
            }
            // With no valid slot, i is 0 and 0/0 gives NaN; NaN >= 0 is false, so the row shows
            // "n/a".
            povp_hitrost = povp_hitrost / i;

            //izracun najvissse hitrosti
            for (j = 300 - num_seks; j <= 299; j++) {
                if (MainActivity.peakSpeedLogBuff[j] != 10000.0) {
                    // max_hitr starts at -1, so any real sample wins; with no samples it
                    // stays -1 and prints "n/a".
                    if (MainActivity.peakSpeedLogBuff[j] > max_hitr) {
                        max_hitr = MainActivity.peakSpeedLogBuff[j];
                    }
                }
            }

            //izracun povprecja smeri
            for (j = 300 - num_seks; j <= 299; j++) {
                // The first valid direction seeds the running value, and each later valid one is
                // merged with it through MainActivity.povpSmer. If none is valid, j ends at 300,
                // the second loop does not run, and povp_smer stays -1, which prints "n/a".
                if (MainActivity.dirLogBuff[j] != 10000) {
                    povp_smer = (short) MainActivity.dirLogBuff[j];
                    break;
                }
            }
            for (j = j + 1; j <= 299; j++) {
                if (MainActivity.dirLogBuff[j] != 10000) {
                    povp_smer = (short) MainActivity.povpSmer(povp_smer, (short) MainActivity.dirLogBuff[j]);
                }
            }
            // Folds a merged result of 360 or more back into range, e.g. 365 becomes 5.
            if (povp_smer > 359) {
                povp_smer -= 360;
            }

            //izracun povprecja temperature
            i = 0;
            for (j = 300 - num_seks; j <= 299; j++) {
                if (MainActivity.tempLogBuff[j] != 10000.0) {
                    povpTemp += MainActivity.tempLogBuff[j];
                    i++;
                }
            }
            povpTemp = povpTemp / i;

            // Buffer values are taken as m/s, the unit glava labels for SP_unit 0; the factors
            // 3.6, 1.94 and 2.24 give km/h, kt and mph. A -1 "no peak" marker stays negative after
            // scaling (e.g. -3.6), so it still prints "n/a".
            switch (SP_unit) {
                case 0:
                    break;
                case 1:
                    povp_hitrost = (float) (3.6 * povp_hitrost);
                    max_hitr = (float) (3.6 * max_hitr);
                    break;
                case 2:
                    povp_hitrost = (float) (1.94 * povp_hitrost);
                    max_hitr = (float) (1.94 * max_hitr);
                    break;
                case 3:
                    povp_hitrost = (float) (2.24 * povp_hitrost);
                    max_hitr = (float) (2.24 * max_hitr);
                    break;
            }

            // Fahrenheit conversion, e.g. 20 becomes 20*1.8+32 = 68.
            if (T_unit == 1)
                povpTemp = povpTemp * 1.8 + 32.0;


            String hitros;
            // String.format follows the default locale, which may use a comma as decimal
            // separator; the replace keeps the comma-separated columns intact.
            if (povp_hitrost >= 0)
                hitros = String.format("%.1f", povp_hitrost).replace(",", ".");
            else
                hitros = "n/a";
            String hitrost_max;
            if (max_hitr >= 0)
                hitrost_max = String.format("%.1f", max_hitr).replace(",", ".");
            else
                hitrost_max = "n/a";
            String Temperatura;
            if (!Double.isNaN(povpTemp))
                Temperatura = String.format("%.1f", povpTemp).replace(",", ".");
            else
                Temperatura = "n/a";
            String smer;
            if (povp_smer >= 0) {
                smer = String.valueOf(povp_smer);
            } else {
                smer = "n/a";
            }
            // An average of exactly 0 overrides any direction with "nW".
            if (povp_hitrost == 0)
                smer = "nW";

            // Row layout matches the header's last line (dd/mm/yyyy, hh:mm:ss, WS, WSm, WSt, WD)
            // and ends with CRLF.
            String logString = datumUra("/", ", ", ":")
                    + ", " + hitros + ", " + hitrost_max + ", " + Temperatura + ", " + smer + "\r\n";

            zapisLog(context, logString);
        }
    }

    /**
     * Formats the current local time as day, month, year, then hour, minute, second, each padded
     * to two digits. ("_", "_", "_") gives dd_mm_yyyy_hh_mm_ss for file names, and ("/", ", ",
     * ":") gives dd/mm/yyyy, hh:mm:ss for rows.
     */
    private static String datumUra(String locilo_datum, String presledek, String locilo_ura) {
        int leto = Calendar.getInstance().get(Calendar.YEAR);
        byte mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        byte dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        byte ure = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        byte sekunde = (byte) Calendar.getInstance().get(Calendar.SECOND);

        // Calendar.MONTH is zero-based, so January becomes 1 before it is padded to "01".
        mesec = (byte) (mesec + 1);

        String leto_s = String.valueOf(leto);
        String mesec_s;
        if (mesec < 10)
            mesec_s = "0" + String.valueOf(mesec);
        else
            mesec_s = String.valueOf(mesec);
        String dan_s;
        if (dan < 10)
            dan_s = "0" + String.valueOf(dan);
        else
            dan_s = String.valueOf(dan);

        String ure_s;
        if (ure < 10)
            ure_s = "0" + String.valueOf(ure);
        else
            ure_s = String.valueOf(ure);
        String min_s;
        if (minute < 10)
            min_s = "0" + String.valueOf(minute);
        else
            min_s = String.valueOf(minute);
        String sek_s;
        if (sekunde < 10)
            sek_s = "0" + String.valueOf(sekunde);
        else
            sek_s = String.valueOf(sekunde);

        String logString_datum = dan_s + locilo_datum + mesec_s + locilo_datum + leto_s;
        String logString_cas = ure_s + locilo_ura + min_s + locilo_ura + sek_s;
        String logString = logString_datum + presledek + logString_cas;

        return logString;
    }

    /**
     * Loads the interval and unit settings into the static fields that glava switches on.
     */
    private static void pridobiEnote(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        loggingInterval = (byte) uNastavitve.getInt("LogInt", 0);
        enotaHitrost = (byte) uNastavitve.getInt("SP_unit", 0);
        enotaTemp = (byte) uNastavitve.getInt("T_unit", 0);
    }

    /**
     * Builds the header from the two resource strings plus the interval label, a units line and
     * the column names. E.g. LogInt 1, SP_unit 1 and T_unit 0 give ...1min, then WS [km/h], WSt
     * [°C], WD [deg]. Values outside the switch cases keep the initial labels.
     */
    private static String glava(Context context) {
        pridobiEnote(context);

        String intervalS = "10s";
        switch (loggingInterval) {
            case 0:
                intervalS = "10s";
                break;
            case 1:
                intervalS = "1min";
                break;
            case 2:
                intervalS = "10min";
                break;
        }
        String enotaHitrostS = "m7s";
        switch (enotaHitrost) {
            case 0:
                enotaHitrostS = "m/s";
                break;
            case 1:
                enotaHitrostS = "km/h";
                break;
            case 2:
                enotaHitrostS = "kt";
                break;
            case 3:
                enotaHitrostS = "mph";
                break;
        }
        String enotaTemperatureS = "\u00b0C";
        switch (enotaTemp) {
            case 0:
                enotaTemperatureS = "\u00b0C";
                break;
            case 1:
                enotaTemperatureS = "\u00b0F";
                break;
        }
        String head = context.getResources().getString(R.string.log_head);
        String head_int = context.getResources().getString(R.string.log_head_int);

        String glave = head + head_int + intervalS
                + "\r\n" + "WS [" + enotaHitrostS + "], WSt [" + enotaTemperatureS + "], WD [deg]"
                + "\r\n" + "dd/mm/yyyy, hh:mm:ss, WS, WSm, WSt, WD"
                + "\r\n";

        return glave;
    }

    /**
     * Derives the file-name prefix from the sensor addresses: WS_add 12 with WD_add 7 gives
     * "WS12WD7", and "WSD12" when vrsta_senzorja is set. With no address above 0 the prefix is
     * empty and names start with "_".
     */
    private static String predpona(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        short WS_add = (short) uNastavitve.getInt("WS_add", 0);
        short WD_add = (short) uNastavitve.getInt("WD_add", 0);
        boolean samo_hitrost_aktivirana = uNastavitve.getBoolean("vrsta_senzorja", false);

        String prepona;

        // Checked first, so with vrsta_senzorja set and WS_add above 0 the WD address is left out.
        if (samo_hitrost_aktivirana == true && WS_add > 0) {
            String ID_s = String.valueOf(WS_add);
            prepona = "WSD" + ID_s;
        } else if (WS_add > 0 && WD_add > 0) {
            String ID_s = String.valueOf(WS_add);
            String add_id_D_s = String.valueOf(WD_add);
            prepona = "WS" + ID_s + "WD" + add_id_D_s;
        } else if (WS_add > 0) {
            String WS_add_s = String.valueOf(WS_add);
            prepona = "WS" + WS_add_s;
        } else if (WD_add > 0) {
            String WD_add_s = String.valueOf(WD_add);
            prepona = "WD" + WD_add_s;
        } else {
            prepona = "";
        }

        return prepona;
    }

    /**
     * Names a rollover file prefix_dd_mm_yyyy_00_00.txt for today's date and clears the cloud
     * text, so the next cloud write renames it with the current time and adds a header.
     */
    public void imeNoveDatoteke(Context context) {
        int leto = Calendar.getInstance().get(Calendar.YEAR);
        byte mesec = (byte) Calendar.getInstance().get(Calendar.MONTH);
        byte dan = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        mesec = (byte) (mesec + 1);

        String leto_s = String.valueOf(leto);
        String mesec_s;
        if (mesec < 10)
            mesec_s = "0" + String.valueOf(mesec);
        else
            mesec_s = String.valueOf(mesec);
        String dan_s;
        if (dan < 10)
            dan_s = "0" + String.valueOf(dan);
        else
            dan_s = String.valueOf(dan);

        potDatoteka = predpona(context) + "_" + dan_s + "_" + mesec_s + "_" + leto_s + "_00_00.txt";
        dropboxZapisi = "";
        novaDatoteka = true;
    }

    /**
     * Routes a finished row by LogDest: 0 appends it to a local file, 1 adds it to the cloud text,
     * and any other value writes nothing.
     */
    private static void zapisLog(Context context, String besedilo) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        byte LogDest = (byte) uNastavitve.getInt("LogDest", 0);

        switch (LogDest) {
            case 0:
                // Local writes are tried only while external storage is mounted; otherwise the row
                // is dropped, not buffered.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    OutputStreamWriter myOutWriter = null;
                    try {
                        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        File dir = new File(root + "/Windy Anemometer");
                        dir.mkdirs();
                        File file = new File(dir, potDatoteka);
                        // Asks the media scanner to index the file so it becomes visible through
                        // the media store.
                        MediaScannerConnection.scanFile(context,
                                new String[]{file.toString()}, null, null);
                        // A missing file gets a new name stamped with the current time and the
                        // header before the rows; an existing file is only appended to.
                        if (!file.exists()) {
                            potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
                            file = new File(dir, potDatoteka);
                            FileOutputStream fOut = new FileOutputStream(file, true);
                            myOutWriter = new OutputStreamWriter(fOut);
                            myOutWriter.write(glava(context));
                            // Rows kept from earlier failed writes go first, so their order is
                            // preserved.
                            myOutWriter.write(zapisBuffer + besedilo);
                            myOutWriter.flush();
                            zapisBuffer = "";
                            myOutWriter.close();
                        } else {
                            FileOutputStream fOut = new FileOutputStream(file, true);
                            myOutWriter = new OutputStreamWriter(fOut);
                            myOutWriter.write(zapisBuffer + besedilo);
                            myOutWriter.flush();
                            zapisBuffer = "";
                            myOutWriter.close();
                        }
                    } catch (IOException e) {
                        // Keeps the row for the next attempt; the writer is closed in finally
                        // either way.
                        zapisBuffer += besedilo;
                    } finally {
                        IOUtils.closeQuietly(myOutWriter);
                    }
                }
                break;
            case 1:
                // The first write after a file change renames the file with the current time and
                // starts the text with the header; clearing novaDatoteka makes later rows only
                // append.
                if (novaDatoteka) {
                    novaDatoteka = false;
                    potDatoteka = predpona(context) + "_" + datumUra("_", "_", "_") + ".txt";
                    dropboxZapisi += glava(context);
                    dropboxZapisi += besedilo;
                } else {
                    novaDatoteka = false;
                    dropboxZapisi += besedilo;
                }
                // Without a link the text just grows, and a later write that finds the client
                // linked sends it whole.
                if (DropboxClient.isLinked()) {
                    zapisiVdropbox(context);
                }
                break;
        }
    }

    /**
     * Decides by CloudSyncInt whether this write also uploads: 0 uploads on every write, 1 only
     * when the write falls on minute 0 second 0, and 2 only at 00:00:00 or 12:00:00. Other values
     * never upload.
     */
    static void zapisiVdropbox(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        byte CloudSync = (byte) uNastavitve.getInt("CloudSyncInt", 0);
        byte minute;
        byte sekunde;
        byte ure;
        switch (CloudSync) {
            case 0:
                zapisvDatotekoDropbox(context);
                break;
            case 1:
                minute = (byte) Calendar.getInstance().get(Calendar.MINUTE);
                sekunde = (byte) Calendar.getInstance().get(Calendar.SECOND);
                if (minute == 0 && sekunde == 0)
                    zapisvDatotekoDropbox(context);
                break;
            case 2:
                minute = (byte) Calendar.getInstance().get(Calendar.MINUTE);
                sekunde = (byte) Calendar.getInstance().get(Calendar.SECOND);
                ure = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (minute == 0 && sekunde == 0 && (ure == 0 || ure == 12))
                    zapisvDatotekoDropbox(context);
                break;
        }
    }

    /**
     * Sends the whole of dropboxZapisi to "/" + potDatoteka through a new UploadFile for each
     * call.
     */
    static void zapisvDatotekoDropbox(Context context) {
        if (potDatoteka != "") {
            new UploadFile(context, DropboxClient.getClient(MainActivity.ACCESS_TOKEN), "/" + potDatoteka, ".txt", dropboxZapisi).execute();
        }
    }

    /**
     * Builds a one-line script-style assignment and uploads it to /livedata. Its fields are t
     * time, y sensor type, a addresses, l low-battery flags, g average, m peak, p temperature and
     * d direction. It reads the stara_* snapshot, which vsakoSekundo has already updated to this
     * call's settings.
     */
    private void liveData(Context context) {
        String dan_cas = datumUra("/", ",", ":");
        byte typeSensor;
        String ID_ang;
        String ID_bat;
        // Sensor type code: 3 when vrsta_senzorja is set, 2 for two addresses, 0 for speed only, 1
        // otherwise. With addresses 12 and 7, a is "12:7" and l pairs the battery flags, e.g.
        // "0:1".
        if (stara_vrsta_senzorja) {
            typeSensor = 3;
            ID_ang = stara_WS_add > 0 ? String.valueOf(stara_WS_add) : String.valueOf(stara_WD_add);
            ID_bat = stara_WS_add > 0 ? String.valueOf(MainActivity.WS_lowbatt ? 1 : 0) : String.valueOf(MainActivity.WD_lowbatt ? 1 : 0);
        } else if (stara_WS_add > 0 && stara_WD_add > 0 && !stara_vrsta_senzorja) {
            typeSensor = 2;
            ID_ang = String.valueOf(stara_WS_add) + ":" + String.valueOf(stara_WD_add);
            ID_bat = String.valueOf(MainActivity.WS_lowbatt ? 1 : 0) + ":" + String.valueOf(MainActivity.WD_lowbatt ? 1 : 0);
        } else if (stara_WS_add > 0) {
            typeSensor = 0;
            ID_ang = String.valueOf(stara_WS_add);
            ID_bat = String.valueOf(MainActivity.WS_lowbatt ? 1 : 0);
        } else {
            typeSensor = 1;
            ID_ang = String.valueOf(stara_WD_add);
            ID_bat = String.valueOf(MainActivity.WD_lowbatt ? 1 : 0);
        }

        String startString;

        // Refreshes averSp_s, maxSp_s, temp_s and dir_s before they are joined into the string.
        hitrostSmerTemperatura(context);
        startString = "var t=\"" + dan_cas + "\",y=\"" + String.valueOf(typeSensor) + "\",a=\"" + ID_ang
                + "\",l=\"" + ID_bat + "\",g=\"" + averSp_s + "\",m=\"" + maxSp_s + "\",p=\"" + temp_s + "\",d=\"" + dir_s+ "\"";

        if (startString.length() > 0) {
            new UploadFile(context, DropboxClient.getClient(MainActivity.ACCESS_TOKEN), "/livedata", "", startString).execute();
        }
    }

    /**
     * Same averaging as zapisVrstice but over a fixed window and without unit conversion, so live
     * values keep the buffer's own units. Results go to the static strings instead of a row.
     */
    private static void hitrostSmerTemperatura(Context context) {
        SharedPreferences uNastavitve = context.getSharedPreferences(Logging.PREFS_NAME, 0);
        short WS_add = (short) uNastavitve.getInt("WS_add", 0);
        short WD_add = (short) uNastavitve.getInt("WD_add", 0);
        boolean samo_hitrost_aktivirana = uNastavitve.getBoolean("vrsta_senzorja", false);

        if((samo_hitrost_aktivirana == true && WS_add > 0) || (samo_hitrost_aktivirana == false && (WS_add > 0 || WD_add > 0))) {
            int i, j;
            double povp_hitrost = 0;
            double max_hitr = -1;
            short povp_smer = -1;
            double povpTemp = 0;

            //izracun povprecja hitrosti
            i = 0;
            // Bounds evaluate to 295..299, the newest five entries, the same as num_seks 5.
            for (j = 2 * 295 - 295; j <= 2 * 150 - 1; j++) {
                if (MainActivity.averSpeedLogBuff[j] != 10000.0) {
                    povp_hitrost += MainActivity.averSpeedLogBuff[j];
                    i++;
                }
            }
            povp_hitrost = povp_hitrost / i;

            //izracun najvissse hitrosti
            for (j = 2 * 295 - 295; j <= 2 * 150 - 1; j++) {
                if (MainActivity.peakSpeedLogBuff[j] != 10000.0) {
                    if (MainActivity.peakSpeedLogBuff[j] > max_hitr) {
                        max_hitr = MainActivity.peakSpeedLogBuff[j];
                    }
                }
            }

            //izracun povprecja smeri
            for (j = 2 * 295 - 295; j <= 2 * 150 - 1; j++) {
                if (MainActivity.dirLogBuff[j] != 10000) {
                    povp_smer = (short) MainActivity.dirLogBuff[j];
                    break;
                }
            }
            for (j = j + 1; j <= 2 * 150 - 1; j++) {
                if (MainActivity.dirLogBuff[j] != 10000) {
                    povp_smer = (short) MainActivity.povpSmer(povp_smer, (short) MainActivity.dirLogBuff[j]);
                }
            }
            if (povp_smer > 359) {
                povp_smer -= 360;
            }

            //izracun povprecja temperature
            i = 0;
            for (j = 2 * 295 - 295; j <= 2 * 150 - 1; j++) {
                if (MainActivity.tempLogBuff[j] != 10000.0) {
                    povpTemp += MainActivity.tempLogBuff[j];
                    i++;
                }
            }
            povpTemp = povpTemp / i;

            if (povp_hitrost >= 0)
                averSp_s = String.format("%.1f", povp_hitrost).replace(",", ".");
            else
                averSp_s = "n/a";
            if (max_hitr >= 0)
                maxSp_s = String.format("%.1f", max_hitr).replace(",", ".");
            else
                maxSp_s = "n/a";
            if (!Double.isNaN(povpTemp))
                temp_s = String.format("%.1f", povpTemp).replace(",", ".");
            else
                temp_s = "n/a";
            if (povp_smer >= 0) {
                dir_s = String.valueOf(povp_smer);
            } else {
                dir_s = "n/a";
            }
            if (povp_hitrost == 0)
                dir_s = "nW";
        }
    }
}
