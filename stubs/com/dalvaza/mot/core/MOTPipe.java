// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.mot.core;

import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.mot.v10.Annotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokenizes a text into words (letters, digits or both) and double quotes, annotates each word with
 * its lower-case NORMALIZE form, then runs its processors over the tokens in order.
 */
public class MOTPipe {
    private static final Pattern TOKEN = Pattern.compile("\"|[\\p{L}\\p{N}]+");

    /** The runtime processors, in processing order. */
    public List<Processor> Processor;

    public MOTPipe(List<Processor> processors) {
        Processor = processors;
    }

    public void init() throws IOException {
        for (Processor processor : Processor) {
            processor.init();
        }
    }

    /** Documents keep no state in this pipe. */
    public void newDocument() {
    }

    public void endDocument() {
    }

    public AnnotatedToken[] process(String text, int lang) {
        List<AnnotatedToken> tokens = new ArrayList<AnnotatedToken>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            String word = matcher.group();
            if (word.equals("\"")) {
                tokens.add(new AnnotatedToken(word, AnnotatedToken.QUOTE, lang, matcher.start()));
                continue;
            }
            int kind = word.matches("\\p{L}+") ? AnnotatedToken.WORD : word.matches("\\p{N}+") ? AnnotatedToken.NUMBER : AnnotatedToken.ALPHANUM;
            AnnotatedToken token = new AnnotatedToken(word, kind, lang, matcher.start());
            token.addAnnotation(new Annotation(word.toLowerCase(), "NORMALIZE", 1));
            tokens.add(token);
        }
        AnnotatedToken[] res = tokens.toArray(new AnnotatedToken[0]);
        for (Processor processor : Processor) {
            processor.process(res);
        }
        return res;
    }

    /** Drops the processors and their resources. */
    public void release() {
        Processor = new ArrayList<Processor>();
    }

    /** The NORMALIZE forms of the word tokens, in order. */
    public static List<String> normalizedForms(AnnotatedToken[] tokens) {
        List<String> forms = new ArrayList<String>();
        for (AnnotatedToken token : tokens) {
            if (token.kind != AnnotatedToken.QUOTE) {
                forms.add(token.annotations[0].displayForm);
            }
        }
        return forms;
    }
}
