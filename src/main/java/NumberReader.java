import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Reads a number from a StreamTokenizer, including an exponent such as 1.5e-3, which the tokenizer
 * splits into the number 1.5 and the word e-3.
 */
public class NumberReader {
  public static double readNumber(StreamTokenizer tokr) throws IOException {
    if (tokr.nextToken() != StreamTokenizer.TT_NUMBER)
      throw new IOException("number expected");
    double val = tokr.nval;

    // an exponent follows directly as a word; anything else is left to the caller
    tokr.nextToken();
    if ((tokr.ttype == StreamTokenizer.TT_WORD) && tokr.sval.matches("[eE]-?[0-9]+")) {
      int exp = Integer.parseInt(tokr.sval.substring(1));
      val = (exp < 0) ? val / Math.pow(10, -exp) : val * Math.pow(10, exp);
    }
    else
      tokr.pushBack();
    return val;
  }
}
