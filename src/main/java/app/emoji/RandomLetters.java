package app.emoji;

import java.util.Random;

public class RandomLetters {
  /**
   * The array of characters to chose from.
   */
  public static final char[] ALPHABET;

  static
  {
    // ALPHABET holds the 26 lowercase letters a to z.
    StringBuilder tmp = new StringBuilder();
    for (char ch = 'a'; ch <= 'z'; ++ch)
      tmp.append(ch);
    ALPHABET = tmp.toString().toCharArray();
  }

  /**
   * The buffer where a random variation of the alphabet is stored.
   */
  public final char[] token;

  public final Random random = new Random();

  /**
   * Create a new random character generator.
   */
  public RandomLetters()
  {
	// nextInt(5) gives 0 to 4, so length is 4 to 8; token starts as NUL chars.
	int length = random.nextInt(5) % 5 + 4;
    if (length < 1)
      throw new IllegalArgumentException("length < 1: " + length);
    token = new char[length];
  }

}
