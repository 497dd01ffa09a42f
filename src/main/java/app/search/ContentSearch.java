/*
 * Finds which text regions of a page match a set of search terms, by parsing the page's XML bytes
 * with a SAX handler whose appendText callback receives each piece of text with its region key.
 * getMatchingNotes splits the terms by their first character: non-CJK terms become one
 * case-insensitive regex tested against diacritic-folded text, and CJK terms are searched across
 * the joined page text and within single regions. Each search parses the bytes again with its own
 * handler instance, and the three resulting sets of keys are merged. extractUniqueText reuses the
 * same parsing path on a Reader to build plain text without repeats.
 */
package app.search;

import com.evernote.Evernote;
import app.docinfo.TextRegion;
import logging2.TagLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ContentSearch {

    protected static final TagLogger log = TagLogger.forClass(ContentSearch.class);

    /**
     * Captured once when the class loads; matchLatinPattern compares it with the search language
     * to decide whether to also try a lowercased match in the search locale.
     */
    protected static final String language = Locale.getDefault().getLanguage();

    /* util */

    private static Pattern buildLatinPattern(String [] terms) {
        // Each non-CJK term is quoted, folded and followed by ".*", with the terms joined by "|",
        // so for "cafe" and "Straße" the pattern is \Qcafe\E.*|\QStrasse\E.*. Because callers use
        // matches(), a region only matches when its whole text starts with one of the terms.
        StringBuilder pattern = new StringBuilder();
        boolean isFirst = true;
        for (String term : terms) {
            term = cleanTerm(term);
            if (term.length() == 0)
                continue;
            // Only the first character decides the kind of term, so a term that starts with Latin
            // text and goes on in CJK still lands here.
            if (! isCjkBlock(Character.UnicodeBlock.of(term.charAt(0)))) {
                if (!isFirst)
                    pattern.append("|");
                pattern.append(Pattern.quote(foldDiacritics(term)));
                pattern.append(".*");
                isFirst = false;
            }
        }
        // A null pattern means there are no non-CJK terms; matchLatinPattern then returns an empty
        // set without parsing.
        if (pattern.length() == 0)
            return null;
        else
            return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Same cleaning and first-character test as buildLatinPattern, so each non-empty term goes to
     * exactly one of the two searches.
     */
    private static String [] cjkTerms(String [] terms) {
        List<String> cjk = new ArrayList<String>();
        for (String term : terms) {
            term = cleanTerm(term);
            if (term.length() > 0 && isCjkBlock(Character.UnicodeBlock.of(term.charAt(0))))
                cjk.add(term);
        }
        return cjk.toArray(new String[cjk.size()]);
    }

    /* searching */

    private static Collection<TextRegion> findCjkMatches(byte[] pid, String [] terms, final int minRegionKey) {
        HashSet<TextRegion> result = new HashSet<TextRegion>();
        if (terms == null || terms.length == 0)
            return result;
        // Regions are joined in parse order, so a term can match across the boundary between two
        // neighbouring regions.
        List<Entry> segmentList = collectSegments(pid);
        StringBuilder sb = new StringBuilder();
        for (Entry seg : segmentList)
            sb.append(seg.text);
        int pos = 0;
        for (String term : terms) {
        	for (;;) {
        		pos = sb.indexOf(term, pos);
        		if (pos < 0)
        			break;
        		int end = pos + term.length();
        		int curPos = 0;
        		// Maps the match span [pos, end) back onto regions: a region at [curPos,
        		// curPos+length) is added when the two ranges overlap. For regions "東京" (0..2) and
        		// "都" (2..3), the term "京都" spans 1..3 and adds both keys.
        		for (Entry seg : segmentList) {
        			if (pos < curPos + seg.text.length()
        			&&  end > curPos)
        				result.add(seg.key);
        			curPos += seg.text.length();
        			// Regions starting past the end of the match cannot overlap it, so the walk
        			// stops early.
        			if (curPos > end)
                        break;
        		}
        		// Searching resumes after the match, so overlapping occurrences of the same term
        		// are not counted again.
        		pos = end;
        	}
        }
        return result;
    }

    /**
     * Keeps only the first text seen for each region key, in parse order. If parsing fails
     * partway, the segments gathered so far are returned.
     */
    protected static final List<Entry> collectSegments(byte[] pid) {
        final Set<TextRegion> seen = new HashSet<TextRegion>();
        final List<Entry> result = new ArrayList<Entry>();
        try {
            parseBytes(pid, new RecoIndexHandler() {
                @Override
                public void appendText(CharSequence chars, TextRegion key, int minRegionKey) {
                    String text = chars.toString();
                    if (!seen.contains(key)) {
                        seen.add(key);
                        result.add(new Entry(key, text));
                    }
                }
            });
        } catch (Exception ex) {
        }
        return result;
    }

    public static Collection<TextRegion> matchLatinPattern (byte[] pid, final Pattern pattern, final int minRegionKey) {
        final Set<TextRegion> result = new HashSet<TextRegion>();
        if (pattern == null) {
            return result;
        }
        
        try {
            parseBytes(pid, new RecoIndexHandler() {
                // State of this handler instance, set on the first callback and reused for the
                // rest of one parse.
                Locale locale = null;
                boolean needsFallback = false;

                @Override
                public void appendText(CharSequence chars, TextRegion key, int regionKey) {
                	// Regions whose key is below minRegionKey are skipped before any text work.
                	if (regionKey < minRegionKey)
                		return;
                    if (locale == null) {
                        // When the search language differs from the device language, text is also
                        // lowercased in the search locale, because case rules can differ between
                        // locales.
                        if (ContentSearch.language.equals(SearchLanguage.getLanguage()))
                            locale = Locale.getDefault();
                        else {
                            locale = new Locale(SearchLanguage.getLanguage());
                            needsFallback = true;
                        }
                    }
                    String diacriticsFolded = ContentSearch.foldDiacritics(chars.toString());
                    String lowerFolded = ContentSearch.foldDiacritics(chars.toString().toLowerCase(locale));
                    // The pattern is already case-insensitive, so the lowercased text only matters
                    // in the fallback case.
                    if (pattern.matcher(diacriticsFolded).matches() || (needsFallback && pattern.matcher(lowerFolded).matches())) {  
                    	result.add(key);
                    }
                }
            });
        } catch (Exception ex) {}
        return result;
    }

    /**
     * The main searching function; given a set of search terms, it determines
     * the subset of segments on the page that have text matching one or more
     * of the search terms, insensitive to case and diacritics (on Latin
     * characters).
     */
    public static Collection<TextRegion> getMatchingNotes(byte[] pid, String [] terms, int minRegionKey) {
    	// The same terms array feeds both buildLatinPattern and cjkTerms; each cleans the terms on
    	// its own.
    	Pattern latinSearchPattern = buildLatinPattern(terms);
        // In restricted builds the pattern, which contains the user's terms, is left out of the
        // log.
        if (!Evernote.isRestrictedBuild())
        	log.info("getMatchingRegion()::latinSearchPattern = " + latinSearchPattern);
        else
        	log.info("getMatchingRegion()::");
        Collection<TextRegion> latinResult = matchLatinPattern(pid, latinSearchPattern, minRegionKey);
        
        String [] cjkTerms = cjkTerms(terms);
        Collection<TextRegion> cjkResult = findCjkMatches(pid, cjkTerms, minRegionKey);
        // Runs a third parse; this one catches CJK terms that lie wholly inside a single region's
        // text.
        Collection<TextRegion> cjkContain = findContaining(pid, cjkTerms);
        return union(latinResult, cjkResult, cjkContain);
    }
   
    protected static final Set<TextRegion> findContaining(byte[] pid, final String [] terms) {
    	final Set<TextRegion> result = new HashSet<TextRegion>();
        try {
            parseBytes(pid, new RecoIndexHandler() {
                @Override
                public void appendText(CharSequence chars, TextRegion key, int minRegionKey) {
                	for (String e : terms) {
                		// Substring test with both sides lowercased in the default locale; the set
                		// keeps a region once even when several terms hit it.
                		if (chars.toString().toLowerCase().contains(e.toLowerCase())) {
                			result.add(key);
                		}
                	}
                }
            });
        } catch (Exception ex) {}
        return result;
    }


    /* private stuff */

    private static boolean isCjkBlock(Character.UnicodeBlock cjk) {
        for (Character.UnicodeBlock block : cjkBlocks)
            if (block.equals(cjk))
                return true;
        return false;
    }

    /**
     * The HashSet drops keys found by more than one search, so the result has no duplicates and no
     * set order.
     */
    protected static <T> Collection<T> union(Collection<T>...c) {
        HashSet<T> result = new HashSet<T>();
        for (Collection<T> coll : c) {
            for (T e : coll) {
                if (!result.contains(e))
                    result.add(e);
            }
        }
        return result;
    }
    

    /**
     * Each new region key, compared only with the previous callback's key, adds its text and a
     * space. Later text under the same key that was never a leading text is collected and appended
     * at the end in set order. For (A,"cat"), (A,"cot"), (B,"dog") the result is "cat dog cot ".
     */
    public static StringBuilder extractUniqueText(Reader reader) {
        final StringBuilder result = new StringBuilder();
        final HashSet<String> lastRun = new HashSet<String>();
        final HashSet<String>  duplicates = new HashSet<String> ();
        
        RecoIndexHandler handler = new RecoIndexHandler() {
            TextRegion lastKey = null;

            @Override
            public void appendText(CharSequence chars, TextRegion key, int minRegionKey) {
            	String s = chars.toString();
                if (!key.equals(lastKey)) {
                	lastKey = key;
                    result.append(s);
                    result.append(' ');
                    lastRun.add(s);
                    return;
                }
                if (!lastRun.contains(s)) {
                    duplicates.add(s);
                }
            }
        };
        try {
			parseReader(reader, handler);
		} catch (Exception ex) {
			// On any parse failure the partial text is discarded and an empty builder is returned.
			return new StringBuilder("");
		}
        for (String s : duplicates) {
            result.append(s);
            result.append(' ');
        }
        
        return result;
    }


    /**
     * Maps the listed accented Latin characters to plain ASCII letters, one or two letters each,
     * so "Straße" becomes "Strasse"; characters below 0xC0 and unlisted ones pass through
     * unchanged. Null returns null.
     */
    public static String foldDiacritics(String str)
    {
        if(str == null)
                return null;
        char [] dest = new char[str.length()];
        char [] source = str.toCharArray();
        // room for up to two output chars per input char; unused slots stay '\0'
        int destSizeInChars = dest.length * 2;
        int destSize = dest.length;

        // For an empty string both sizes are 0 and no new array is made; otherwise the buffer
        // doubles once, to two slots per input char.
        while (destSize < destSizeInChars)
        	destSize *= 2;
        if (destSize != dest.length)
        	dest = new char[destSize];

    	int ii = 0;
    	int jj = 0;
    	while (ii < source.length) {
    		for (char ch = source[ii] ; ; ) {
    			// Everything below 0xC0, including all ASCII, is copied as is.
    			if (ch < 0xC0) {
    				dest[jj++] = ch;
    				break;
    			}
    			
    			switch (ch) {
	    			case 0xC0: case 0xC1: case 0xC2: case 0xC3: case 0xC4: case 0xC5:
	    				dest[jj++] = 'A';
	    				break;
					case 0xC6:
						dest[jj++] = 'A';
						dest[jj++] = 'E';
						break;   
					case 0xC7:
						dest[jj++] = 'C';
						break;
					case 0xC8: case 0xC9: case 0xCA: case 0xCB:
						dest[jj++] = 'E';
						break;
					case 0xCC: case 0xCD: case 0xCE: case 0xCF:
						dest[jj++] = 'I';
						break;  					
					case 0xD0:
						dest[jj++] = 'D';
						break;
					case 0xD1:
						dest[jj++] = 'N';
						break;
					case 0xD2: case 0xD3: case 0xD4: case 0xD5: case 0xD6:
	    			case 0xD8:
	    				dest[jj++] = 'O';
	    				break;
					case 0xD9: case 0xDA: case 0xDB: case 0xDC:
						dest[jj++] = 'U';
						break;
					case 0xDD:
					case 0x178:
						dest[jj++] = 'Y';
						break;
					case 0xDE: // Thorn
						dest[jj++] = 'T';
						dest[jj++] = 'H';
						break;
					case 0xDF: // sharp S
						dest[jj++] = 's';
						dest[jj++] = 's';
						break;
					case 0xE0: case 0xE1: case 0xE2: case 0xE3: case 0xE4: case 0xE5:
						dest[jj++] = 'a';
						break;
					case 0xE6:
						dest[jj++] = 'a';
						dest[jj++] = 'e';
						break;
					case 0xE7:
						dest[jj++] = 'c';
						break;
					case 0xE8: case 0xE9: case 0xEA: case 0xEB:
						dest[jj++] = 'e';
						break;
					case 0xEC: case 0xED: case 0xEE: case 0xEF:
						dest[jj++] = 'i';
						break;
					case 0xF0:
						dest[jj++] = 'd';
						break;
					case 0xF1:
						dest[jj++] = 'n';
						break;
					case 0xF2: case 0xF3: case 0xF4: case 0xF5: case 0xF6:
	    			case 0xF8:
	    				dest[jj++] = 'o';
	    				break;
					case 0xF9: case 0xFA: case 0xFB: case 0xFC:
						dest[jj++] = 'u';
						break;
					case 0xFD: case 0xFF:
						dest[jj++] = 'y';
						break;
					case 0xFE: // thorn
						dest[jj++] = 't';
						dest[jj++] = 'h';
						break;
					case 0x152: // OE ligature
						dest[jj++] = 'O';
						dest[jj++] = 'E';
						break;
					case 0x153: // oe ligature
						dest[jj++] = 'o';
						dest[jj++] = 'e';
						break;
					default:
						dest[jj++] = ch;
						break;
    			}
    			break;
    		}
    		ii++;
    	}

    	// Only the jj slots actually written are kept, so the unused tail of the buffer is
    	// dropped.
    	return new String(dest, 0, jj);
    }


    private static void parseReader(Reader reader, RecoIndexHandler handler) throws SAXException, IOException {
        XMLReader parser;
        try {
            // The SAX driver is looked up by class name; if that fails, the error is logged and
            // rethrown to the caller.
            parser = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        } catch (SAXException ex) {
            ContentSearch.log.warn("Failed to initialize SAX parser", ex);
            throw ex;
        }

        handler.setEntityResolver(new DtdEntityResolver());
        // The handler is given the parser as its parent, and calling parse on the handler drives
        // that parser, so events pass through appendText.
        handler.setParent(parser);

        handler.parse(new InputSource(reader));    	
    }

    private static void parseBytes(byte[] pid, RecoIndexHandler handler) throws SAXException, IOException {
        XMLReader parser;
        try {
            parser = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        } catch (SAXException ex) {
            ContentSearch.log.warn("Failed to initialize SAX parser", ex);
            throw ex;
        }

        handler.setEntityResolver(new DtdEntityResolver());
        handler.setParent(parser);

        // Same setup as parseReader, reading from the raw page bytes.
        handler.parse(new InputSource(new ByteArrayInputStream(pid)));    	
    }


	/**
	 * Trims, strips one pair of surrounding double quotes, then trims again: '  " tea " ' becomes
	 * "tea". A lone quote character, of length 1, is left as it is.
	 */
	private static String cleanTerm(String term) {
		term = term.trim();
		if (term.startsWith("\"") && term.endsWith("\"") && term.length() > 1)
			term = term.substring(1, term.length() - 1);
		term = term.trim();
		return term;
	}
	
	/**
	 * Pairs a region key with the first text seen for it; toString gives the text, so a list of
	 * entries prints as its text.
	 */
	public static final class Entry {
        public Entry(TextRegion key, String text) {
            this.key = key;
            this.text = text;
        }
        final TextRegion key;
        final String text;
        @Override
        public String toString() { return text; }
    }

    /**
     * Blocks whose first character marks a term as CJK; CJK terms are matched by plain substring
     * search instead of the Latin pattern.
     */
    private static final Character.UnicodeBlock[] cjkBlocks = new Character.UnicodeBlock[] {
        Character.UnicodeBlock.CJK_COMPATIBILITY,
        Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS,
        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
        Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT,
        Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
        Character.UnicodeBlock.KATAKANA,
        Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS,
        Character.UnicodeBlock.HIRAGANA
        };
    

}
