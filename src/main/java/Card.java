/*
 * One seat at the card table: it owns a hand (pile), the screen box for that hand and the area
 * where its played cards are drawn. processTurn gets a selection from Deck.choosePlay and passes
 * through finishTurn when there is none or it fails Deck.isLegalPlay. Otherwise commit animates
 * the play, doubles the game multiplier for a bomb, removes and rearranges the cards and reports
 * the play to the resolver. status, positionFor and computeTop work out where the hand sits, which
 * painting and computeCenter use.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
  public int tag = 0;
  public String name = null;
  public int seat = 0;
  public GameCanvas game = null;
  public int kind = 0;
  public int side = 0;
  public int playX = 0;
  public int playY = 0;
  public int playWidth = 0;
  public int playHeight = 0;
  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;
  public int imageIndex = 0;
  /**
   * When this is -1 or 1, status returns it directly and skips the width check.
   */
  public byte mode = 0;
  /**
   * Counts paint calls and wraps back to 0 at 3000.
   */
  public int frame = 0;
  public int slot = 0;
  public Image image = null;
  public Card prev = null;
  public Card next = null;
  public Deck pile = null;
  
  public Card(String name, int kind, GameCanvas game, int seat)
  {
    this.name = name;
    this.kind = kind;
    this.pile = new Deck(game, this);
    this.game = game;
    this.seat = seat;
  }
  
  public void setBounds(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  public void setClip(int x, int y, int width, int height)
  {
    this.playX = x;
    this.playY = y;
    this.playWidth = width;
    this.playHeight = height;
  }
  
  public void processTurn(Resolver resolver)
  {
    byte[][] selection;
    if ((selection = Deck.choosePlay(resolver, this)) == null)
    {
      finishTurn(resolver);
      return;
    }
    if (Deck.isLegalPlay(resolver, selection))
    {
      commit(resolver, selection);
      return;
    }
    finishTurn(resolver);
  }
  
  public void finishTurn(Resolver resolver)
  {
    // A pass reaches the resolver as a null selection.
    resolver.play(this, null);
    this.game.showPass(this);
  }
  
  public boolean isPlayer()
  {
    return this.kind == 1;
  }
  
  public boolean isEmpty()
  {
    return this.pile.cardCount() == 0;
  }
  
  // Reassigns the selected count of each rank to suits actually held in the hand
  public void distribute(byte[][] selection)
  {
    // Selection is indexed [suit][rankOrder[rank]]. For each rank it sums the four suit counts,
    // clears them, then gives one card to each held suit in order 0..3 until the sum runs out.
    // Example: two of a rank chosen, with suits 1 and 3 held, gives selection[1][k] = 1 and
    // selection[3][k] = 1.
    for (int j = 17; j >= 3; j--)
    {
      int k;
      int m = selection[0][(k = Deck.rankOrder[j])] + selection[1][k] + selection[2][k] + selection[3][k];
      
      selection[0][k] = 0;
      selection[1][k] = 0;
      selection[2][k] = 0;
      selection[3][k] = 0;
      for (int i = 0; i < 4; i++) {
        if ((m > 0) && (this.pile.countOf(i, j) > 0))
        {
          m--;
          selection[i][k]++;
        }
      }
    }
  }
  
  public void commit(Resolver resolver, byte[][] selection)
  {
    // Only the player's selection is remapped to held suits; other seats animate removal by card
    // count alone.
    if (isPlayer())
    {
      distribute(selection);
      this.game.animatePlayCards(this, selection);
    }
    else
    {
      this.game.animateRemoveCards(this, this.pile.cards, Deck.countCards(selection));
    }
    if (Deck.isBomb(selection))
    {
      this.game.doubleMultiplier();
      this.game.showBombEffect(this);
    }
    // The hand is already shrunk and rearranged by the time resolver.play runs.
    this.pile.removeSelected();
    this.pile.arrange();
    resolver.play(this, selection);
    // nextInt can be negative, so the remainder lies in -9..9; it is 0 about one time in ten.
    if (new Random().nextInt() % 10 == 0) {
      this.game.showDialogue(this, 2);
    }
  }
  
  /**
   * Returns an alignment for positionFor: -1 left, 0 centred, 1 right. A hand whose span fits the
   * width is centred; otherwise a cursor within the first 8 cards aligns left and one within the
   * last 8 aligns right.
   */
  public int status()
  {
    if (this.mode == -1) {
      return -1;
    }
    if (this.mode == 1) {
      return 1;
    }
    if ((this.pile.cardCount() - 1) * Deck.cardSpacing + 20 <= this.width) {
      return 0;
    }
    if (this.pile.cursor < 8) {
      return -1;
    }
    if (this.pile.cursor > this.pile.cardCount() - 8) {
      return 1;
    }
    return 0;
  }
  
  public int positionFor(int alignment)
  {
    // Span of the fanned hand. Example: 5 cards with spacing 10 give 4 * 10 + 20 = 60; with x 10
    // and width 100, centred gives 10 + 20 = 30.
    int i = (this.pile.cardCount() - 1) * Deck.cardSpacing + 20;
    switch (alignment)
    {
    case 0: 
      return this.x + (this.width - i) / 2;
    case -1: 
      return this.x;
    case 1: 
      // Right-aligned: the span ends at x + width.
      return this.x - (i - this.width);
    }
    // Any other alignment falls back to the left edge.
    return this.x;
  }
  
  // Low 16 bits hold the top y, the bits above hold the layout value
  public int computeTop()
  {
    int i;
    // Uses 2 in state 7 or when the cards stacked 3 px apart do not fit below the hot image;
    // otherwise 3. imageIndex must be at least 1.
    if (this.game.state == 7) {
      i = 2;
    } else if ((this.pile.cardCount() - 1) * 3 + 20 > this.height - this.game.hotImages[(this.imageIndex - 1)].getHeight()) {
      i = 2;
    } else {
      i = 3;
    }
    // Example: y 40 and image height 12 give 52 | 2 << 16 = 131124.
    return (short)(this.y + this.game.hotImages[(this.imageIndex - 1)].getHeight()) | i << 16;
  }
  
  public void paintCards(Graphics g)
  {
    // The three flags are all true for computer seats and all false for the player.
    this.pile.paintHand(g, !isPlayer(), !isPlayer(), !isPlayer(), this.x, this.y, this.width, this.height);
  }
  
  public void paintPile(Graphics g, byte[][] selection)
  {
    // Only seats[0] passes true as the last flag.
    this.pile.paintPlayed(g, selection, this.playX, this.playY, this.playWidth, this.playHeight, this == this.game.seats[0]);
  }
  
  public void paint(Graphics g)
  {
    // With null text only the fixed string is drawn; the clip is then reset to the whole screen.
    paintLabel(g, null);
    g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
    this.frame += 1;
    if (this.frame == 3000) {
      this.frame = 0;
    }
  }
  
  public void paintLabel(Graphics g, String text)
  {
    int i;
    int j;
    // Label anchor per seat: seats[0] at (32, 62), seats[1] at (86, 128), any other seat at (95,
    // 32).
    if (this == this.game.seats[0])
    {
      i = 32;
      j = 62;
    }
    else if (this == this.game.seats[1])
    {
      i = 86;
      j = 128;
    }
    else
    {
      i = 95;
      j = 32;
    }
    g.setColor(0, 0, 0);
    if (text != null)
    {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawString(text, i + 10, j + 3, 20);
      return;
    }
    g.drawString("等等我啊！...", 10, 185, 0);
  }
  
  public void computeCenter(int[] center)
  {
    int i = this.pile.cardCount();
    if (isPlayer())
    {
      center[0] = (this.x + (this.width - 20) / 2);
      // Example: a top of 52 from computeTop with 10 cards gives 52 + 20 = 72.
      center[1] = ((computeTop() & 0xFFFF) + (i << 1));
    }
    else
    {
      center[0] = (this.x + this.width / 2);
      center[1] = (this.y + (this.height - 25) / 2);
    }
  }
}
