package com.evernote.android.edam.note.repair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has no instance state; all use goes through the static field.
 */
public class EnmlAllowedAttributes {

    /**
     * Each value is an anonymous HashSet subclass filled by an instance initializer, nested in an
     * anonymous HashMap subclass. Because this runs in a static initializer, these classes hold no
     * outer instance. HashMap iteration order does not follow the put order below, so h1 coming
     * after h2 and h3 changes nothing.
     */
    public static final Map<String, Set<String>> ALLOWED_ATTRIBUTES = new HashMap<String, Set<String>>() {
        {
            // td and th get identical sixteen-name sets, including the cell layout attributes
            // rowspan, colspan, nowrap, height, width and bgcolor. Keeping the two in step means
            // editing both entries.
            put("td", new HashSet<String>() {

                {
                    add("rowspan");
                    // xml:lang is stored with its prefix and colon as one literal string, so it
                    // only matches a name reported in that same prefixed form.
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("nowrap");
                    add("valign");
                    add("colspan");
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("lang");
                    add("width");
                    add("abbr");
                    add("dir");
                    add("bgcolor");
                }
            });

            // Row attributes allow bgcolor and valign but not height, width, rowspan or colspan,
            // which only the cell entries list.
            put("tr", new HashSet<String>() {

                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("bgcolor");
                    add("valign");
                }
            });

            // Every heading from h1 to h6 gets this same six-name set, where align is the only
            // name beyond the common style, dir, title, xml:lang and lang.
            put("h4", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // tt shows the baseline of five names shared by many inline elements: style, dir,
            // title, xml:lang and lang. Other entries with exactly these five include dfn, code,
            // sup, var, i, kbd, abbr, em, s and span.
            put("tt", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // q adds cite to the baseline. blockquote, ins and del also accept cite, and ins and
            // del further accept datetime.
            put("q", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("bdo", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // Ordered lists allow start, compact and type. ul allows compact and type but not
            // start, and li accepts value and type.
            put("ol", new HashSet<String>() {

                {
                    add("start");
                    add("title");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("compact");
                    add("dir");
                    add("type");
                }
            });

            put("dfn", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("code", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // Links accept href, target, name and the image-map attributes shape and coords. No
            // entry in the table lists class, id or any event-handler name such as onclick.
            put("a", new HashSet<String>() {

                {
                    add("shape");
                    add("xml:lang");
                    add("style");
                    add("rev");
                    add("accesskey");
                    add("coords");
                    add("rel");
                    add("title");
                    add("charset");
                    add("target");
                    add("lang");
                    add("href");
                    add("name");
                    add("hreflang");
                    add("dir");
                    add("type");
                    add("tabindex");
                }
            });

            put("sup", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // Same sixteen names as td. The abbr here is an attribute name, separate from the abbr
            // element key further down.
            put("th", new HashSet<String>() {

                {
                    add("rowspan");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("nowrap");
                    add("valign");
                    add("colspan");
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("lang");
                    add("width");
                    add("abbr");
                    add("dir");
                    add("bgcolor");
                }
            });

            // en-media accepts hash and type but no src, while img accepts src, ismap and name but
            // no hash or type. The two otherwise share border, vspace, hspace, alt, longdesc,
            // usemap, width, height, align and the common names.
            put("en-media", new HashSet<String>() {

                {
                    add("border");
                    add("hash");
                    add("vspace");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("alt");
                    add("longdesc");
                    add("hspace");
                    add("align");
                    add("title");
                    add("lang");
                    add("width");
                    add("dir");
                    add("usemap");
                    add("type");
                }
            });

            // tfoot, thead and tbody share one nine-name set with the alignment names char,
            // charoff, align and valign. Unlike tr, they have no bgcolor.
            put("tfoot", new HashSet<String>() {

                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });

            // font allows face, size and color beside the common names.
            put("font", new HashSet<String>() {

                {
                    add("face");
                    add("title");
                    add("size");
                    add("color");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                }
            });

            put("dd", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("caption", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("address", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("thead", new HashSet<String>() {

                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });

            put("var", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("ins", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("datetime");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("img", new HashSet<String>() {

                {
                    add("border");
                    add("vspace");
                    add("xml:lang");
                    add("height");
                    add("style");
                    add("alt");
                    add("longdesc");
                    add("hspace");
                    add("align");
                    add("title");
                    add("src");
                    add("ismap");
                    add("lang");
                    add("width");
                    add("name");
                    add("dir");
                    add("usemap");
                }
            });

            // hr allows size, width, align and noshade. Flag-like names such as noshade, nowrap,
            // compact and ismap are recorded by name only, with no constraint on their values.
            put("hr", new HashSet<String>() {

                {
                    add("align");
                    add("title");
                    add("size");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("noshade");
                    add("style");
                    add("dir");
                }
            });

            put("i", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("kbd", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("en-todo", new HashSet<String>() {

                {
                    add("checked");
                }
            });

            // area carries the image-map names shape, coords, href, nohref, alt and target, plus
            // accesskey and tabindex, which a also lists.
            put("area", new HashSet<String>() {

                {
                    add("shape");
                    add("title");
                    add("target");
                    add("xml:lang");
                    add("lang");
                    add("href");
                    add("style");
                    add("nohref");
                    add("alt");
                    add("accesskey");
                    add("dir");
                    add("tabindex");
                    add("coords");
                }
            });

            put("tbody", new HashSet<String>() {

                {
                    add("charoff");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });

            // br allows only style, clear and title. It lacks dir, lang and xml:lang, which almost
            // every other standard element here includes.
            put("br", new HashSet<String>() {

                {
                    add("style");
                    add("clear");
                    add("title");
                }
            });

            put("abbr", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("em", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("s", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("span", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("h5", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // table accepts border, cellpadding, cellspacing, summary, width and bgcolor, but
            // neither valign nor height.
            put("table", new HashSet<String>() {

                {
                    add("align");
                    add("title");
                    add("border");
                    add("summary");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("cellpadding");
                    add("dir");
                    add("cellspacing");
                    add("bgcolor");
                }
            });

            put("acronym", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // col and colgroup share eleven names, including span, which here is an attribute name
            // unrelated to the span element key.
            put("col", new HashSet<String>() {

                {
                    add("charoff");
                    add("span");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });

            put("u", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("sub", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("big", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // The en-note entry accepts xmlns, text and bgcolor besides the common names. xmlns is
            // matched as that literal string like any other attribute name.
            put("en-note", new HashSet<String>() {

                {
                    add("title");
                    add("xmlns");
                    add("xml:lang");
                    add("lang");
                    add("text");
                    add("style");
                    add("dir");
                    add("bgcolor");
                }
            });

            put("b", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("ul", new HashSet<String>() {

                {
                    add("style");
                    add("compact");
                    add("dir");
                    add("title");
                    add("type");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("h6", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("blockquote", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("p", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // center has only the baseline five and no align, unlike div and p.
            put("center", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("h2", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("h3", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("dl", new HashSet<String>() {

                {
                    add("style");
                    add("compact");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("strong", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // pre is the only entry that lists xml:space, and it also allows width.
            put("pre", new HashSet<String>() {

                {
                    add("width");
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:space");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("strike", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("li", new HashSet<String>() {

                {
                    add("style");
                    add("value");
                    add("dir");
                    add("title");
                    add("type");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("del", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("datetime");
                    add("cite");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("colgroup", new HashSet<String>() {

                {
                    add("charoff");
                    add("span");
                    add("align");
                    add("title");
                    add("char");
                    add("xml:lang");
                    add("lang");
                    add("width");
                    add("style");
                    add("dir");
                    add("valign");
                }
            });

            put("h1", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // div, p and the headings accept align, while address, blockquote and center do not.
            put("div", new HashSet<String>() {

                {
                    add("style");
                    add("align");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("en-crypt", new HashSet<String>() {

                {
                    add("length");
                    add("cipher");
                    add("hint");
                }
            });

            // map accepts name, but unlike every other standard element in the table it does not
            // list style.
            put("map", new HashSet<String>() {

                {
                    add("name");
                    add("title");
                    add("dir");
                    add("xml:lang");
                    add("lang");
                }
            });

            // small and big carry only the baseline five, so unlike font they have no size or face
            // names.
            put("small", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("cite", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            put("samp", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });

            // dt, dd and dl form the definition-list group, and only dl adds compact.
            put("dt", new HashSet<String>() {

                {
                    add("style");
                    add("dir");
                    add("title");
                    add("xml:lang");
                    add("lang");
                }
            });
        }
    };
}
