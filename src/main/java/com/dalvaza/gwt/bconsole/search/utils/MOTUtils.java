/*
 * Static helpers over arrays of annotated tokens: trace logging of tokens and their annotations,
 * summing annotation token counts per tag, and checking that normalized forms in one array all
 * occur in another. getDisplayForm supplies the tag lookup that hasTokens uses on both arrays.
 */
package com.dalvaza.gwt.bconsole.search.utils;

import com.dalvaza.lang.Language;
import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.mot.v10.Annotation;

import org.apache.log4j.Logger;

/** MOT Utility routines. */
public class MOTUtils
{
   /** Never instanciated. */
   private MOTUtils() { /* no-op */ }
   
   /** Trace MOT. */
   public static void trace(Logger logger,AnnotatedToken[] tokens)
   {
      for (int i = 0; i < tokens.length; i++)
      {
         AnnotatedToken tok = tokens[i];
         logger.trace("  Token[" + tok.token +"] kind[" + AnnotatedToken.nameOfKind(tok.kind) + "] lng[" + Language.name(tok.lang) + "] offset[" + tok.offset + "]");
         // Annotations are logged right after their token, with deeper indent, so each group reads
         // under its token.
         trace(logger,tok.annotations);
      }
   }

   public static void trace(Logger logger,Annotation[] annotations)
   {
      for (int j = 0; j < annotations.length; j++)
      {
         Annotation ann = annotations[j];
         logger.trace("    Annotation[" + ann.displayForm + "] tag[" + ann.tag + "] nbTokens[" + ann.nbTokens + "]");
      }
   }
   
   /** Sums the token counts of all annotations carrying the given tag. */
   public static long countTagTokens(AnnotatedToken[] tokens,String tag)
   {
      // Every matching annotation adds, even several on one token; e.g. matches with nbTokens 2
      // and 3 give 5.
      long cnt = 0;
      for (int i = 0; i < tokens.length; i++)
         for (int j = 0; j < tokens[i].annotations.length; j++)
            if (tokens[i].annotations[j].tag.equals(tag)) cnt+=tokens[i].annotations[j].nbTokens;
      
      return cnt;
   }
   
   /** Whether every NORMALIZE form found in tokens1 also appears in tokens2. */
   public static boolean hasTokens(AnnotatedToken[] tokens1,AnnotatedToken[] tokens2)
   {
      for (int i = 0; i < tokens1.length; i++)
      {
         String displayForm1 = getDisplayForm(tokens1[i],"NORMALIZE");
         
         // Tokens without a NORMALIZE annotation are skipped, so an empty tokens1 or one with no
         // such annotation yields true.
         if (displayForm1 != null)
         {
            boolean found = false;
            for (int j = 0; j < tokens2.length; j++)
            {
               String displayForm2 = getDisplayForm(tokens2[j],"NORMALIZE");
               if (displayForm2 != null && 
                   displayForm1.equals(displayForm2)) found = true;
            }
            
            // One unmatched normalized form is enough to fail.
            if (!found) return false;
         }
      }
      
      return true;
   }

   public static String getDisplayForm(AnnotatedToken token,String tag)
   {
      // Only the first annotation with the tag is used; null means none matched.
      for (int i = 0; i < token.annotations.length; i++)
         if (token.annotations[i].tag.equals(tag)) return token.annotations[i].displayForm;

      return null;
   }
}
