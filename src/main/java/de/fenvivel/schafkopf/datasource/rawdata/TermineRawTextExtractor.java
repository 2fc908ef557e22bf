/*
 * Keeps only event lines from the normalised text and inserts the year that their day.month dates
 * lack. Lines are walked in order: empty lines are dropped, a line wholly in parentheses is
 * appended to the line before it, a line ending in four digits sets the year for later dates, and
 * any line not matching regExData is removed.
 */
package de.fenvivel.schafkopf.datasource.rawdata;

import de.fenvivel.schafkopf.datasource.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TermineRawTextExtractor extends RawTextExtractor {

  public TermineRawTextExtractor(String fileOriginal) {
    super(fileOriginal);
  }
  protected static final String regExData = "([0-9]{2}\\.){2}[-]*([0-9]{2}\\.){0,2}[ ]*[A-Za-z]{2}[ ]*[-]*[ ]*[A-Za-z]{2}[ ]*"+REGEX_NAMES_AND_NUMBERS+"[ ]*,[ ]*"+REGEX_NAMES+".*";
  
  @Override
  protected String reworkText(String text) {
    List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r\n")));
    String date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));  // initial with current year
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).trim();

      if (line.isEmpty()) {
        lines.remove(i);
        i--;
      } else if (line.matches("\\(" + REGEX_NAMES_AND_NUMBERS + "\\)")) {
        // append a bracketed line to the previous line
        int i2 = i - 1;
        // At index 0, i2 stays 0, so after the removal the bracketed text is appended to what was
        // the following line.
        if (i2 <= 0)
          i2 = 0;
        lines.remove(i);
        if (!lines.isEmpty())
          lines.set(i2, lines.get(i2) + " " + line);
        i--;
      } else {
        // Only name characters followed by four digits qualify, so such a heading sets the year
        // used by every later date until another heading.
        if (line.matches(REGEX_NAMES+"[0-9]{4}") && line.length() > 4) {// searching for year in line end
          date = line.substring(line.length() - 4, line.length());
          if (!date.matches("[0-9]{4}")) {
            Logger.printLine("Year for calender date is not parsable");
          }
        }
        
        if (line.matches(regExData)) {
          if (line.matches("([0-9][0-9]\\.){2}\\-([0-9][0-9]\\.){2}.*")) { // 17.04.-19.04. 18 Uhr ...
            // Characters 0 to 5 and 6 to 12 are the two day.month parts, so "17.04.-19.04. x"
            // becomes "17.04.YYYY-19.04.YYYY x".
            lines.set(i, line.substring(0, 6) + date + line.substring(6, 13) + date + line.substring(13, line.length()));
          } else if (line.matches("([0-9][0-9]\\.){2}.*")) { // 17.04. 18 Uhr ...
            lines.set(i, line.substring(0, 6) + date + line.substring(6, line.length()));
          } else {
            Logger.printLine("Date does not match requirements");
          }
        } else {
          // Non-matching lines are removed here, including the year heading that was just read,
          // since it does not start with digits.
          lines.remove(i);
          i--;
              }
      }
    }
    String textNew = "";
    for (int i = 0; i < lines.size(); i++) {
        textNew += lines.get(i).trim() + "\r\n";
    }
    return textNew.trim();
  }

}
