/*
 * Trims the normalised list of Wirte down to the lines from the one containing "PLZ" onward,
 * tidies each line and folds opening-time lines into the line above them. Two flags drive removal:
 * removed drops everything before the PLZ line, and removing drops only the current line.
 */
package de.fenvivel.schafkopf.datasource.rawdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WirteRawTextExtractor extends RawTextExtractor {

  public WirteRawTextExtractor(String fileOriginal) {
    super(fileOriginal);
  }
  
  @Override
  protected String reworkText(String text) {
    List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r\n")));

    boolean removed = true;
    boolean removing = false;
    for (int i = 0; i < lines.size(); i++) {
      // Spelling variants of Feiertag are unified and runs of spaces become single spaces.
      String line = lines.get(i).trim().replaceAll("[Ff]eiertag[en]*", "Feiertag").replaceAll("[ ]+", " ").trim();
      int i2 = i - 1;
      if (i2 <= 0)
        i2 = 0;
      if (line.contains("PLZ")) {
        removed = false;
      }
      if (line.contains("jeweils")) { // remove jeweils
        line = line.replaceFirst("jeweils[ ]+", "");
      } else if (line.contains("Ferien")) {
        removing=true;
      }
      if (line.contains("Uhr")) {
        // The separator is ", " when the previous line ends in Uhr and a space otherwise.
        if (lines.get(i2).contains("Uhr")) {
          // merge into the previous time line and drop this one
          lines.set(i2, lines.get(i2).trim() + (lines.get(i2).trim().matches(".*Uhr")?", ":" ") + line.trim());
          removing = true;
        }
      } else {
        if (lines.get(i2).contains("Uhr")) {
          // Filler words and Termin forms are stripped, "und ab " becomes a line break, and the
          // text is cut right after its last Uhr.
          String insert = lines.get(i2)
              .replaceAll("\\b(an|den|der|die|das|[Tt]ermin[en]*)\\b", "").replaceAll("[ ]+", " ").replace("und ab ", "\n");
          if (insert.contains("Uhr")) {
            insert = insert.substring(0, insert.lastIndexOf("Uhr") + 3).trim();
          }
          if (insert.contains("und")) {
            String[] parts = insert.split(",");
            insert = "";
            for (int i3 = 0; i3 < parts.length; i3++) {
              // For "Mo und Di 18 Uhr", pre1 is "Mo" and post is "Di 18 Uhr", which yields "Mo 18
              // Uhr, Di 18 Uhr".
              if (parts[i3].matches(".*\\bund\\b.*")) {
                String pre = parts[i3].split("\\bund\\b", 2)[0];
                String post = parts[i3].replace(pre + "und", "").trim();
                String pre1 = pre.trim();
                if (post.contains(" ")) {
                  String combined = pre1 + post.substring(post.indexOf(" "));
                  insert += (insert.equals("") ? "" : ", ") + combined + ", " + post;
                }
              } else {
                insert += (insert.equals("") ? "" : ", ") + parts[i3];
              }
            }
          }
          lines.set(i2, insert);
        } 
      }

      // removing is reset after each drop, so it affects one line only, while removed stays true
      // until a PLZ line appears.
      if (removed || removing) {
        lines.remove(i);
        removing = false;
        i--;
      } else {
        lines.set(i, line);
      }
    }
    String text2 = "";
    for (int i = 0; i < lines.size(); i++) {
      text2 += lines.get(i).trim() + "\r\n";
    }
    // Everything from the first run of fifteen consecutive CRLFs onward is cut off.
    return text2.replaceAll("(\r\n){15}[\\s\\S]*", "").trim();
  }

}
