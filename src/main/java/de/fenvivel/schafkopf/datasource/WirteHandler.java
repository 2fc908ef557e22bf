/*
 * Turns plain-text listings into Wirt objects. Each constructor sends the extracted text of every
 * existing source file to parseWirte, which walks the lines through a numbered state machine:
 * location and plz heading, name, owner, street, contact lines, then opening times. The get*
 * helpers each test one line against a pattern and, on a match, fill one field of the current
 * Wirt, which is held in the static wirt field. Location and plz carry over in actualLocation and
 * actualPLZ to Wirte whose block starts after an empty line. A Wirt is stored only after its
 * opening-times line, which parseOpeningTimes turns into one string ordered by weekday.
 */
package de.fenvivel.schafkopf.datasource;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.log.Logger;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.rawdata.WirteRawTextExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WirteHandler
{
    /**
     * Letters including German umlauts and ß, blanks and the punctuation . _ - & \ / ' , with no
     * digits; getOwner uses the same character set written inline.
     */
    protected final String REGEX_NAMES = "[ \\.A-Za-z_\\-ÖÄÜöüäß\\&\\\\\\/\\',]+";
    protected final String REGEX_NUMBERS = "[0-9]+";
    /**
     * Same character set as REGEX_NAMES plus digits, so a street with a house number such as
     * "Hauptstr. 5" matches here but not REGEX_NAMES.
     */
    protected final String REGEX_NAMES_AND_NUMBERS = "[ \\.A-Za-z_\\-ÖÄÜöüäß\\&0-9\\\\\\/\\',]+";
    /**
     * Static, so every WirteHandler instance reads and writes the same current Wirt.
     */
    static Wirt wirt;
    private final int PLZ_SIZE = 5;
    /**
     * The order sets the output order of parseOpeningTimes, and the first seven entries form the
     * cycle walked for day ranges; "Feiertag" sits outside that cycle.
     */
    private final String[] daysOfWeek = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So", "Feiertag"};
    ArrayList<Wirt> wirte;
    /**
     * Last plz read from a heading line, copied into each new Wirt so entries after an empty line
     * keep it.
     */
    String actualPLZ;
    String actualLocation;

    public WirteHandler(String sourceFile)
    {
        this.wirte = new ArrayList<>();
        this.actualPLZ = "";
        this.actualLocation = "";

        List<String> path = Arrays.asList(sourceFile);
        this.initWirte(new ArrayList<>(path));
    }

    public WirteHandler(ArrayList<String> sourceFiles)
    {
        this.wirte = new ArrayList<>();
        this.actualPLZ = "";
        this.actualLocation = "";
        this.initWirte(sourceFiles);
    }

    /**
     * Files are read in list order and all their Wirte go into the same list; a missing path is
     * logged and skipped rather than stopping the loop.
     */
    private void initWirte(ArrayList<String> sourceFiles)
    {
        for (String source : sourceFiles)
        {
            if(FileHelper.fileExists(source))
            {
                parseWirte(new WirteRawTextExtractor(source).getText());
            }
            else
            {
                Logger.printLine("Provided file does not exist: " + source);
            }
        }
    }

    private void parseWirte(String raw)
    {
        String line;
        // 1 = heading, 2 = name, 3 = owner, 4 = street, 5 = e-mail/phone/website, 6 = waiting for
        // "Öffnungszeiten", 7 = times, 8 = done until the next empty or heading line.
        int state = 0;

        // Only "\r\n" separates lines, so text split by a lone "\n" stays one line.
        ArrayList<String> lines = new ArrayList<>(Arrays.asList(raw.split("\r\n")));

        for (int i = 0; i < lines.size(); i++)
        {
            line = lines.get(i);
            line = line.trim();

            if (line.toLowerCase().contains("fichtenschacht"))
            {
                line = (line + " ").trim();
            }
            // "Rosenheim (83022)" becomes "Rosenheim (PLZ83022)", so it matches the heading test
            // below like a line that already has the marker.
            if(line.matches(".*\\([0-9]{5}\\)"))
            {
                line = line.replace("(", "(PLZ");
            }

            // A heading or empty line always starts a fresh Wirt, even halfway through an entry,
            // so an entry never reaches the list without its opening-times line.
            if(line.matches(".*\\([ ]*PLZ[ ]*[0-9]+.*") || line.isEmpty())
            {
                wirt = new Wirt();
                wirt.plz = this.actualPLZ;
                wirt.city = this.actualLocation;
                if(line.isEmpty())
                {
                    //from empty line to Wirtname
                    state = 2;
                    //skip the regular state increment
                    continue;
                }
                else
                {
                    //from not empty line to Location and PLZ
                    state = 1;
                }
            }

            if(state == 1)
            {
                // A failed heading keeps state 1, so following lines are tried as headings until
                // one yields both location and plz.
                if(this.getLocationAndPLZ(line))
                {
                    state++;
                }
            }
            else if(state == 2)
            {
                if(this.getName(line))
                {
                    state++;
                }
            }
            else if(state == 3)
            {
                // A line that is not an owner, for example "Hauptstr. 5" with its digit, still
                // sets state 4 and drops through to be tested as the street in the same pass.
                boolean isOwner = this.getOwner(line);
                state++;
                if(isOwner)
                {
                    //the street follows on the next line
                    continue;
                }
            }

            if(state == 4)
            {
                if(! this.getStreet(line))
                {
                    continue;
                }
            }
            else if(state == 5)
            {
                // Contact lines may come in any order and any number; the first line that is none
                // of them ends state 5 and is checked for the opening-times heading in the same
                // pass.
                boolean processed;
                if((processed = this.getEmail(line)) == false)
                {
                    if((processed = this.getPhone(line)))
                    {

                    }
                    else if((processed = this.getWebsite(line)))
                    {

                    }
                }

                if(processed)
                {
                    continue;
                }
                state++;
            }

            if(state == 6)
            {
                if(!line.contains("Öffnungszeiten"))
                {
                    continue;
                }
                // a heading that holds the times as well is read as the first opening-times line
                if(line.contains("Uhr"))
                {
                    state++;
                }
            }
            // Only the first opening-times line containing "Uhr" is parsed; the state then moves
            // to 8, where further lines are skipped.
            if(state == 7)
            {
                if(line.contains("Uhr"))
                {
                    getOpeningTimes(line);
                }
                else
                {
                    continue;
                }

                if(wirt != null && !this.wirte.contains(wirt))
                {
                    this.wirte.add(wirt);
                }
            }
            else if(state != 4 && state != 6)
            {
                //only a recognized street advances outside of the opening times states
                continue;
            }

            // Reached from state 4 after a street, from 6 after a heading without times, and from
            // 7 after the times were read.
            state++;
        }
    }

    /**
     * For "Rosenheim (PLZ 83022)", city becomes "Rosenheim" and plz "83022"; the location is
     * stored even when the plz then fails and false is returned.
     */
    private boolean getLocationAndPLZ(String line)
    {
        boolean result = true;
        int indexOfBracket = line.indexOf("(");
        // A line without "(" holds no location; the null check below can never be false because
        // substring never returns null.
        if(indexOfBracket < 0)
        {
            Logger.printLine("No location found at line " + line );
            return false;
        }
        String location = line.substring(0, indexOfBracket).trim();

        if(location != null)
        {
            this.wirt.city = location;
            this.actualLocation = location;
        }
        else
        {
            result = false;
            Logger.printLine("No location found at line " + line );
        }

        indexOfBracket = line.indexOf("(");
        int lastIndexOfBracket = line.lastIndexOf(")");
        // Takes the text from the first "(" up to, but not including, the last ")", so the
        // substring call needs a ")" after the "(".
        String plz = line.substring(indexOfBracket, lastIndexOfBracket).trim();
        plz = plz.replaceFirst("\\([ ]*PLZ[ ]*", "");
        // Fewer than five characters after the marker, e.g. "(PLZ 123)", are no plz.
        if(plz.length() > PLZ_SIZE)
        {
            // Extra text after the digits is cut off: "(PLZ 83022 Süd" gives "83022 Süd" and then
            // "83022".
            plz = plz.substring(0, PLZ_SIZE);
        }
        if(plz.matches("[0-9]{" + PLZ_SIZE + "}"))
        {
            this.wirt.plz = plz;
            this.actualPLZ = plz;
        }
        else
        {
            result = false;
            Logger.printLine("No plz found at line " + line );
        }

        return result;
    }

    private boolean getName(String line)
    {
        boolean result = true;
        if(line.matches(this.REGEX_NAMES_AND_NUMBERS))
        {
            // Blanks around hyphens are dropped, so "Gasthof - Post" is stored as "Gasthof-Post";
            // getOwner and getStreet do the same.
            this.wirt.name = line.replaceAll("[ ]*\\-[ ]*", "-");
        }
        else
        {
            result = false;
            // Lines with ":" or of the form name, blanks, number fail without a log entry;
            // getOwner and getStreet apply the same rule.
            if(!line.contains(":") && !line.matches(this.REGEX_NAMES + "[ \t]+" + this.REGEX_NUMBERS))
            {
                Logger.printLine("Name does not match at line " + line );
            }
        }
        return result;
    }

    private boolean getOwner(String line)
    {
        boolean result = true;
        if(line.matches("[ \\.A-Za-z_\\-ÖÄÜöüäß\\&\\\\\\/\\',]+"))
        {
            this.wirt.owner = line.replaceAll("[ ]*\\-[ ]*", "-");
        }
        else
        {
            result = false;
            if(!line.contains(":") && !line.matches(this.REGEX_NAMES + "[ \t]+" + this.REGEX_NUMBERS))
            {
                Logger.printLine("Owner does not match at line " + line );
            }
        }
        return result;
    }

    private boolean getStreet(String line)
    {
        boolean result = true;
        if(line.matches(this.REGEX_NAMES_AND_NUMBERS))
        {
            this.wirt.street = line.replaceAll("[ ]*\\-[ ]*", "-");
        }
        else
        {
            result = false;
            if(!line.contains(":") && !line.matches(this.REGEX_NAMES + "[ \t]+" + this.REGEX_NUMBERS))
            {
                Logger.printLine("Street does not match at line " + line );
            }
        }

        return result;
    }

    private boolean getEmail(String line)
    {
        boolean result = true;
        // Only letters, umlauts, ß, "_", "-" and "." may stand on either side of "@", so an
        // address with digits is not taken and is tried as phone, then website.
        if(line.matches("[A-Za-zöäüß_\\-\\.]+\\@[A-Za-zöäüß_\\-\\.]+"))
        {
            this.wirt.email = line;
        }
        else
        {
            result = false;
        }

        return result;
    }

    private boolean getPhone(String line)
    {
        boolean result = true;
        // The test needs a capital "T" in "Tel"; the match then removes everything up to the "Tel"
        // and following dots and colons, so "Tel.: 08031 1 oder 2" is stored as "08031 1 o. 2".
        if(line.matches(".*[T][Ee][Ll][ ]*[\\.]*[\\:]*.*"))
        {
            line = line.replaceFirst(".*[Tt][Ee][Ll][ ]*[\\.]*[\\:]*", "");
            line = line.replace("oder", "o.").trim();
            this.wirt.phone = line;
        }
        else
        {
            result = false;
        }

        return result;
    }

    private boolean getWebsite(String line)
    {
        boolean result = true;
        if(line.contains(".") && line.contains("www"))
        {
            this.wirt.website = line;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns true for any line with "Uhr", even when parsing throws; then the line and stack
     * trace are printed and openingTimes keeps its earlier value.
     */
    private boolean getOpeningTimes(String line)
    {
        boolean result = true;
        if(line.contains("Uhr"))
        {
            try
            {
                this.wirt.openingTimes = parseOpeningTimes(line);
            }
            catch (Exception e)
            {
                System.out.println(line);
                e.printStackTrace();
            }

        }
        else
        {
            result = false;
            Logger.printLine("Opening Times do not match at line " + line);
        }

        return result;
    }

    /**
     * Splits the text after the heading on commas and fills a day-to-Tag map from range, list or
     * single-day chunks. It then joins the known days in daysOfWeek order as "Mo 11-22 Uhr;Di
     * 11-22 Uhr". Abbreviations not in daysOfWeek are kept in the map but never output.
     */
    private String parseOpeningTimes(String line)
    {
        String result = "";
        String day;
        String time;
        String token;
        HashMap<String,Tag> days = new HashMap<>();

        line = line.replaceAll(".*Öffnungszeiten[ ]*:", "");
        line = line.trim();

        String[] chunks = line.split(",");
        for (String chunk : chunks)
        {
            token = chunk.trim();

            // A bare time applies to every day: "11-23 Uhr" becomes "Mo/Di/.../Feiertag 11-23
            // Uhr", while "17 Uhr" gets "ab 17 Uhr"; the result is then handled by the list
            // branch.
            if(token.matches("[0-9]+[ \\-0-9]+Uhr"))
            {
                token = "Mo/Di/Mi/Do/Fr/Sa/So/Feiertag " + (token.contains("-") ? "" : "ab ") + token;
            }

            if(token.matches("[A-Z][a-z][ \\-]+[A-Z][a-z][ ]+.*"))
            {
                // "Mo - Fr 11-22 Uhr" becomes "Mo-Fr 11-22 Uhr", which gives fromDay "Mo" (0-2),
                // toDay "Fr" (3-5) and time "11-22 Uhr" from index 6 on.
                day = token.replaceFirst("[ ]*\\-[ ]*", "\\-");

                String fromDay = day.substring(0,2);
                String toDay = day.substring(3,5);
                time = (day + " ").substring(6).trim();

                if(time.contains("Uhr"))
                {
                    boolean fromDayReached = false;
                    boolean toDayReached = false;
                    int currentDayCtr = 0;
                    int whileCtr = 0;

                    // Walks the seven-day cycle from index 0 and adds each day from fromDay on,
                    // wrapping, so "Fr-Mo" adds Fr, Sa, So and Mo. The cap allows 13 visits,
                    // exactly enough for the longest range "So-Sa", which reaches Sa on visit 13;
                    // an unknown day name stops there.
                    while (!fromDayReached || !toDayReached)
                    {
                        //break after twice the week has been iterated
                        if(++whileCtr >= 2 * (this.daysOfWeek.length-1))
                        {
                            break;
                        }

                        // toDay is checked before fromDay is marked, so a range like "Mo-Mo" does
                        // not stop at once but covers the whole week.
                        if(fromDayReached && this.daysOfWeek[currentDayCtr].equals(toDay))
                        {
                            toDayReached = true;
                        }

                        if(this.daysOfWeek[currentDayCtr].equals(fromDay))
                        {
                            fromDayReached = true;
                        }

                        if(fromDayReached)
                        {
                            Tag tag = new Tag(this.daysOfWeek[currentDayCtr], time);
                            // The first time a day is mentioned wins: with "Mo-Fr 11-22 Uhr, Fr
                            // 11-24 Uhr", Friday keeps "11-22 Uhr".
                            if(!days.containsKey(tag.day))
                            {
                                days.put(tag.day, tag);
                            }
                        }

                        currentDayCtr++;
                        currentDayCtr %= this.daysOfWeek.length-1;
                    }
                }
            }
            else if(token.matches("(([A-Z][a-z]|Feiertag)[ \\/]+){1,}([A-Z][a-z]|Feiertag)[ ]+.*"))
            {
                // "Sa / So 10-14 Uhr" becomes "Sa/So 10-14 Uhr"; the part before the first blank
                // gives the days and the rest the time; unlike ranges, no "Uhr" is required.
                day = token.replaceAll("[ ]*\\/[ ]*", "\\/");

                int indexOfWhiteSpace = day.indexOf(" ");
                if(indexOfWhiteSpace > 0)
                {
                    String[] all_days = day.substring(0, indexOfWhiteSpace).split("\\/");

                    for (String one_day : all_days)
                    {
                        Tag tag = new Tag(one_day, day.substring(indexOfWhiteSpace).trim());
                        if(!days.containsKey(tag.day))
                        {
                            days.put(tag.day, tag);
                        }
                    }
                }
            }
            else if(token.matches("[A-Z][a-z][ ]+.*") || token.matches("Feiertag[ ]+.*"))
            {
                int indexOfWhiteSpace = token.indexOf(" ");
                if(indexOfWhiteSpace > 0)
                {
                    Tag tag = new Tag(token.substring(0, indexOfWhiteSpace), token.substring(indexOfWhiteSpace).trim());
                    if(!days.containsKey(tag.day))
                    {
                        days.put(tag.day, tag);
                    }
                }
            }
        }

        for(int i = 0; i < this.daysOfWeek.length; i++)
        {
            if(days.containsKey(this.daysOfWeek[i]))
            {
                Tag tmp = days.get(this.daysOfWeek[i]);

                result = result + ( result.isEmpty() ? "" : ";") + tmp.day + " " + tmp.time;
            }
        }

        return result;
    }

    /**
     * Returns the handler's own list, so changes made by the caller show up in it.
     */
    public ArrayList<Wirt> getWirte()
    {
        return this.wirte;
    }

    /**
     * Pairs one day abbreviation with its opening-times text; the map in parseOpeningTimes is
     * keyed by day.
     */
    public class Tag
    {
        public String day;
        public String time;

        public Tag(String day, String time)
        {
            this.day = day;
            this.time = time;
        }
    }
}
