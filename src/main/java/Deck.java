/*
 * Holds one seat's hand as sorted byte codes (rank << 2 | suit, where ranks 3 to 17 follow playing
 * strength and 16 and 17 are the jokers) and turns marked cards into a 4 × 16 count table indexed
 * by suit and face. shape packs a table into one int, and isLegalPlay compares two such ints.
 * choosePlay marks candidate cards in a computer's hand and reads them back through picked. The
 * paint methods draw hands and played piles.
 */
import javax.microedition.lcdui.Graphics;

public class Deck
{
  /**
   * Maps strength rank to face index: 3 to 13 keep their value, 14 goes to 1 ("A"), 15 to 2 ("2"),
   * and 16 and 17 to 14 and 15. Selection columns and faces both use this index.
   */
  public static final int[] rankOrder = { 0, 0, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 1, 2, 14, 15 };
  static final String[] faces = { "", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "王", "王" };
  public static final int cardSpacing = 14;
  /**
   * Shape key (shape >> 5) of a lone four of a kind: m 4, g 1, no kickers. shape gives the rocket
   * the same key with top 18, so it outranks every four.
   */
  static final int BOMB = 4 << 10 | 1 << 5;
  // Sorted; a picked card has the top bit set
  public byte[] cards = new byte[20];
  public int count = 0;
  public int cursor = 0;
  public Card owner = null;
  
  public Deck(GameCanvas game, Card owner)
  {
    this.owner = owner;
  }
  
  public int cardCount()
  {
    return this.count;
  }
  
  public int countOf(int suit, int rank)
  {
    int n = 0;
    for (int i = 0; i < this.count; i++) {
      n += (this.cards[i] & 0x7F) == (rank << 2 | suit) ? 1 : 0;
    }
    return n;
  }
  
  public void removeSelected()
  {
    int j = 0;
    // Compacts in place, keeping cards whose top bit is clear, in their existing order.
    for (int i = 0; i < this.count; i++) {
      if (this.cards[i] >= 0) {
        this.cards[j++] = this.cards[i];
      }
    }
    this.count = j;
  }
  
  public void arrange()
  {
    for (int i = 1; i < this.count; i++)
    {
      byte c = this.cards[i];
      int j;
      // Insertion sort on the signed byte, so unmarked cards order by rank, then suit.
      for (j = i; (j > 0) && (this.cards[j - 1] > c); j--) {
        this.cards[j] = this.cards[j - 1];
      }
      this.cards[j] = c;
    }
    // Keeps the cursor on a card; an empty hand gives 0.
    this.cursor = Math.max(0, Math.min(this.cursor, this.count - 1));
  }
  
  public static int countCards(byte[][] selection)
  {
    int n = 0;
    for (int i = 0; i < 64; i++) {
      n += selection[i / 16][i % 16];
    }
    return n;
  }
  
  // m << 15 | g << 10 | rest << 5 | top: g ranks in a row of m cards and rest kickers; -1 for none
  static int shape(byte[][] selection)
  {
    // have is indexed by strength rank, not face, so a run is a stretch of consecutive integers.
    int[] have = new int[18];
    int n = 0;
    int m = 0;
    int pairs = 0;
    for (int r = 3; r <= 17; r++)
    {
      int k = rankOrder[r];
      n += have[r] = selection[0][k] + selection[1][k] + selection[2][k] + selection[3][k];
      m = Math.max(m, have[r]);
      pairs += have[r] == 2 ? 1 : 0;
    }
    int g = 0;
    int lo = 0;
    int hi = 0;
    for (int r = 3; r <= 17; r++) {
      if (have[r] == m)
      {
        g++;
        lo = lo == 0 ? r : lo;
        hi = r;
      }
    }
    int rest = n - g * m;
    // Two cards whose lowest rank with the top count is 16 must be both jokers, the rocket.
    if ((n == 2) && (lo == 16)) {
      return BOMB << 5 | 18;
    }
    // Minimum run length per multiplicity: singles 5, pairs 3, triples 2; fours never chain.
    int[] shortest = { 0, 5, 3, 2, 99 };
    // Runs must end below rank 15, so a two or joker can't join one. Kickers are allowed only as g
    // singles or g pairs with triples, or two cards with a four. Example: 3 3 3 4 4 4 6 7 gives m
    // 3, g 2, rest 2, hi 4.
    if ((m > 0) && ((g == 1) || ((hi - lo + 1 == g) && (hi < 15) && (g >= shortest[m])))
      && ((rest == 0) || ((m == 3) && ((rest == g) || ((rest == 2 * g) && (pairs == g)))) || ((m == 4) && (rest == 2)))) {
      return m << 15 | g << 10 | rest << 5 | hi;
    }
    return -1;
  }
  
  public static boolean isBomb(byte[][] selection)
  {
    return shape(selection) >> 5 == BOMB;
  }
  
  public static boolean isLegalPlay(Resolver resolver, byte[][] selection)
  {
    int a = shape(selection);
    int b = resolver.toBeat == null ? -1 : shape(resolver.toBeat);
    // On the same key only a higher top wins, so an equal play doesn't beat; on a different key
    // only a four or the rocket wins. Straight 3–7 loses to 4–8 but not to 4–9, whose g differs.
    return (a >= 0) && ((b < 0) || (a >> 5 == b >> 5 ? a > b : a >> 5 == BOMB));
  }
  
  // A computer picks its lowest rank to lead, else the lowest play of the table's shape, bomb, rocket
  public static byte[][] choosePlay(Resolver resolver, Card card)
  {
    Deck deck = card.pile;
    if (!card.isPlayer())
    {
      // have indexes by cards[i] >> 2, so the hand must hold no marked card on entry.
      int[] have = new int[18];
      for (int i = 0; i < deck.count; i++) {
        have[deck.cards[i] >> 2]++;
      }
      // Leading tries every copy of the lowest rank, cards[0], as one group; otherwise the table's
      // shape is copied.
      int s = resolver.toBeat == null ? have[deck.cards[0] >> 2] << 15 | 1 << 10 : shape(resolver.toBeat);
      // Each shape is tried with lo from 3 to 17: the lead or table shape, a four, then two
      // consecutive singles, which is legal only at lo 16 as the rocket.
      int[] tries = { s, BOMB << 5, 1 << 15 | 2 << 10 };
      for (int i = 0; i < 45; i++)
      {
        int t = tries[i / 15];
        int m = t >> 15;
        int g = t >> 10 & 0x1F;
        int lo = i % 15 + 3;
        int each = (m == 3) && ((t >> 5 & 0x1F) == 2 * g) ? 2 : 1;
        int left = (t >> 5 & 0x1F) / each;
        int[] take = new int[18];
        // Run ranks ask for m cards even if fewer are held; kickers come from the lowest other
        // ranks holding enough. A short rank yields another shape, which the legality check
        // rejects.
        for (int r = 3; r <= 17; r++) {
          if ((r >= lo) && (r < lo + g))
          {
            take[r] = m;
          }
          else if ((left > 0) && (have[r] >= each))
          {
            take[r] = each;
            left--;
          }
        }
        for (int k = 0; k < deck.count; k++) {
          // Marks the first take[r] cards of each rank, the lowest suits first since the hand is
          // sorted.
          deck.cards[k] |= take[deck.cards[k] >> 2]-- > 0 ? 0x80 : 0;
        }
        byte[][] selection = picked(deck);
        if ((selection != null) && isLegalPlay(resolver, selection)) {
          return selection;
        }
        // Unmarks before the next try so marks don't accumulate.
        for (int k = 0; k < deck.count; k++) {
          deck.cards[k] &= 0x7F;
        }
      }
    }
    // A player's own marks are read as they stand; a computer that found nothing gets null, a
    // pass.
    return picked(deck);
  }
  
  static byte[][] picked(Deck deck)
  {
    byte[][] selection = new byte[4][16];
    for (int i = 0; i < deck.count; i++) {
      if (deck.cards[i] < 0) {
        selection[deck.cards[i] & 3][rankOrder[(deck.cards[i] & 0x7F) >> 2]]++;
      }
    }
    return countCards(selection) == 0 ? null : selection;
  }
  
  public void paintHand(Graphics g, boolean back, boolean vertical, boolean showCount, int x, int y, int w, int h)
  {
    // The high 16 bits give the vertical step, the low 16 the top y.
    int top = this.owner.computeTop();
    int dx = vertical ? 0 : cardSpacing;
    int dy = vertical ? top >> 16 : 0;
    int left = vertical ? x + 2 : this.owner.positionFor(this.owner.status());
    top &= 0xFFFF;
    if (!vertical)
    {
      g.setClip(x, y, w, h);
      g.fillRect(left + this.cursor * dx, top + 26, dx, 3);
    }
    for (int i = 0; i < this.count; i++) {
      // Marked cards are drawn 5 pixels higher.
      paintCard(g, this.cards[i], left + i * dx, top + i * dy - (this.cards[i] < 0 ? 5 : 0), back);
    }
    if (showCount) {
      g.drawString("" + this.count, left, top + this.count * dy + 25, 20);
    }
  }
  
  public void paintPlayed(Graphics g, byte[][] selection, int x, int y, int w, int h, boolean left)
  {
    int n = selection == null ? 0 : countCards(selection);
    // Shrinks the step so n cards 20 wide fit in w: w 118, n 10 gives (118 − 20) / 9 = 10.
    int step = n > 1 ? Math.min(cardSpacing, (w - 20) / (n - 1)) : 0;
    x = left ? x : x + w - (n - 1) * step - 20;
    // Walks codes 12 to 71 so cards are drawn in rank order; a cell counting more than 1 is drawn
    // once.
    for (int c = 12; (n > 0) && (c < 72); c++) {
      if (selection[c & 3][rankOrder[c >> 2]] > 0)
      {
        paintCard(g, c, x, y, false);
        x += step;
      }
    }
  }
  
  static void paintCard(Graphics g, int card, int x, int y, boolean back)
  {
    g.setColor(back ? 0x3050A0 : 0xFFFFFF);
    g.fillRect(x, y, 20, 25);
    // Code 68 is rank 17, suit 0, drawn in red.
    g.setColor((card & 0x7F) == 68 ? 0xD00000 : 0);
    g.drawString(back ? "" : faces[rankOrder[(card & 0x7F) >> 2]], x + 2, y + 1, 20);
    g.setColor(0);
    g.drawRect(x, y, 20, 25);
  }
}
