/*
 * Runs the game screen: deals a shuffled pack, takes the human seat's keys, drives the computer
 * seats' turns and paints the table. state picks the mode: 9 shows the last result and deals on
 * any key, 0 is play, and 7 is set while dealing or animating. Seats form a ring through next, and
 * the Resolver holds the turn, the table to beat and each seat's play. endRound scores the round
 * and saves the total under "score".
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
  extends Canvas
{
  public int state = 9;
  public Card[] seats = new Card[3];
  public Image[] hotImages = new Image[3];
  public int screenWidth = 0;
  public int screenHeight = 0;
  public Resolver resolver = null;
  /**
   * Doubled by doubleMultiplier and reset to 1 at each deal.
   */
  public int multiplier = 1;
  public int score = 0;
  public String result = "";
  public String[] labels = new String[3];
  private Midlet midlet = null;
  private boolean stopped = false;
  
  public GameCanvas(Midlet midlet)
  {
    this.midlet = midlet;
  }
  
  public void init()
  {
    setFullScreenMode(true);
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    for (int i = 0; i < 3; i++)
    {
      this.hotImages[i] = Image.createImage(12, 12);
      // Seat 1 is the human's and gets kind 1; the other two get 0.
      this.seats[i] = new Card("", i == 1 ? 1 : 0, this, i);
      this.seats[i].imageIndex = i + 1;
    }
    for (int i = 0; i < 3; i++) {
      // Turn order runs 0 → 1 → 2 → 0.
      this.seats[i].next = this.seats[(i + 1) % 3];
    }
    this.seats[0].setBounds(2, 16, 24, 120);
    this.seats[0].setClip(30, 58, 118, 27);
    this.seats[1].setBounds(4, 144, 168, 40);
    this.seats[1].setClip(30, 100, 118, 27);
    this.seats[2].setBounds(150, 16, 24, 120);
    this.seats[2].setClip(30, 28, 118, 27);
    this.score = RecordStoreUtil.loadInt("score");
    new Thread(this.midlet).start();
  }
  
  public void stop()
  {
    this.stopped = true;
  }
  
  public boolean isStopped()
  {
    return this.stopped;
  }
  
  protected void keyPressed(int keyCode)
  {
    Deck deck = this.seats[1].pile;
    int action = getGameAction(keyCode);
    // Any key on the result screen deals; otherwise keys count only during play on the human's
    // turn.
    if (this.state == 9) {
      deal();
    } else if ((this.state != 0) || (this.resolver.current != this.seats[1])) {
      return;
    } else if (action == LEFT) {
      deck.cursor = Math.max(0, deck.cursor - 1);
    } else if (action == RIGHT) {
      deck.cursor = Math.min(deck.cardCount() - 1, deck.cursor + 1);
    } else if (action == UP) {
      deck.cards[deck.cursor] ^= 0x80;
    } else if (action == FIRE) {
      this.seats[1].processTurn(this.resolver);
    }
    // The computers' turns, each after a pause
    Card card;
    // Runs inside the key handler, so every computer turn up to the human's next turn or the
    // round's end finishes before it returns, each after 12 frames of 40 ms.
    while ((this.state == 0) && ((card = this.resolver.current) != this.seats[1]))
    {
      this.labels[card.seat] = null;
      pause(12);
      card.processTurn(this.resolver);
    }
    this.labels[1] = null;
    repaint();
  }
  
  private void deal()
  {
    Random random = new Random();
    byte[] pack = new byte[54];
    for (int i = 0; i < 54; i++)
    {
      // Inside-out shuffle: card i lands in a random slot j ≤ i, and the card that was there moves
      // to i.
      int j = random.nextInt(i + 1);
      pack[i] = pack[j];
      // Codes 0 to 51 give ranks 3 to 15 in four suits; 52 and 53 give (52 − 36) << 2 = 64 and 68,
      // the jokers.
      pack[j] = ((byte)(i < 52 ? (i / 4 + 3) << 2 | i % 4 : i - 36 << 2));
    }
    this.resolver = new Resolver();
    this.multiplier = 1;
    this.labels = new String[3];
    this.state = 7;
    for (int i = 0; i < 3; i++)
    {
      this.seats[i].pile.count = 0;
      this.seats[i].side = 0;
    }
    // A random seat becomes landlord (side 1) and also moves first.
    this.resolver.current = this.seats[random.nextInt(3)];
    this.resolver.current.side = 1;
    for (int i = 0; i < 54; i++)
    {
      // 51 cards go round the seats, 17 each; the last 3 go to the landlord, making 20, the length
      // of the cards array.
      Deck deck = (i < 51 ? this.seats[i % 3] : this.resolver.current).pile;
      deck.cards[deck.count++] = pack[i];
      deck.arrange();
      // i % 3 / 2 is 1 only when i % 3 is 2: one frame per round of three cards.
      pause(i % 3 / 2);
    }
    this.state = 0;
  }
  
  private void pause(int frames)
  {
    for (int i = 0; i < frames; i++)
    {
      repaint();
      // serviceRepaints forces the paint at once, so frames show while the key handler is still
      // running.
      serviceRepaints();
      try
      {
        Thread.sleep(40L);
      }
      catch (Exception e) {}
    }
  }
  
  public void animatePlayCards(Card card, byte[][] selection)
  {
    animateRemoveCards(card, card.pile.cards, Deck.countCards(selection));
  }
  
  public void animateRemoveCards(Card card, byte[] cards, int n)
  {
    int[] from = new int[2];
    card.computeCenter(from);
    from[0] -= card == this.seats[0] ? 0 : card.playWidth - 20;
    int x = card.playX;
    int y = card.playY;
    this.state = 7;
    // picked reads the marked cards, so this must run while they are still in the hand.
    this.resolver.played[card.seat] = Deck.picked(card.pile);
    for (int i = 0; i <= 4; i++)
    {
      // Five steps, each i/4 of the way: i 0 is the source, i 4 the play area.
      card.setClip(from[0] + (x - from[0]) * i / 4, from[1] + (y - from[1]) * i / 4, card.playWidth, card.playHeight);
      pause(1);
    }
    this.state = 0;
  }
  
  public void showPass(Card card)
  {
    showDialogue(card, 0);
  }
  
  public void showBombEffect(Card card)
  {
    showDialogue(card, 1);
  }
  
  public void showDialogue(Card card, int id)
  {
    this.labels[card.seat] = new String[] { "不要", "炸弹！", "快点吧！" }[id];
  }
  
  public void doubleMultiplier()
  {
    this.multiplier *= 2;
  }
  
  public void endRound(Card winner)
  {
    // Human landlord winning at ×2: 2 × (1 + 1) × 1 = 4; human farmer losing at ×1: 1 × 1 × −1 =
    // −1.
    int points = this.multiplier * (this.seats[1].side + 1) * (winner.side == this.seats[1].side ? 1 : -1);
    this.score += points;
    RecordStoreUtil.saveInt("score", this.score);
    this.result = (winner.side == 1 ? "地主赢了 " : "农民赢了 ") + points;
    this.state = 9;
    repaint();
  }
  
  protected void paint(Graphics g)
  {
    g.setColor(0xC8E8C8);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.setColor(0);
    if (this.state == 9)
    {
      g.drawString(this.result, 88, 70, 17);
      g.drawString("总积分 " + this.score + "，按任意键发牌", 88, 90, 17);
      return;
    }
    g.drawString("倍数 " + this.multiplier, 2, 0, 20);
    for (int i = 0; i < 3; i++)
    {
      Card card = this.seats[i];
      g.drawImage(this.hotImages[(card.imageIndex - 1)], card.x, card.y, 20);
      card.paintCards(g);
      // paintHand clips horizontal hands, so the full screen is restored before the pile and
      // label.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      card.paintPile(g, this.resolver.played[i]);
      if (this.labels[i] != null) {
        card.paintLabel(g, this.labels[i]);
      }
    }
    if ((this.state == 0) && (this.resolver.current != this.seats[1])) {
      this.resolver.current.paint(g);
    }
  }
}
