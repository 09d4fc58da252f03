/*
 * Starts the MIDlet in a headless emulator with in-memory record storage, then tests shapes and
 * beating, computer choices, distribute, score storage, and whole rounds driven through
 * keyPressed. Helpers build selections, hands and tables from codes (rank << 2 | suit). Every test
 * shares one GameCanvas, so each round test first installs its own resolver, hands and state
 * through deal.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MidletTest
{
  static GameCanvas game;
  
  @BeforeClass
  public static void start() throws Exception
  {
    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
    Object shown = null;
    // Polls up to 100 times, 50 ms apart, for the canvas to appear.
    for (int i = 0; (i < 100) && !(shown instanceof GameCanvas); i++) {
      Thread.sleep(50L);
      shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }
    game = (GameCanvas)shown;
    assertEquals(9, game.state);
    assertTrue(Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("Midlet.run"));
  }
  
  // A card is rank * 4 + suit
  static byte[][] sel(int... cards)
  {
    byte[][] selection = new byte[4][16];
    for (int i = 0; i < cards.length; i++) {
      // Same indexing as Deck.picked, so results compare with assertArrayEquals.
      selection[cards[i] & 3][Deck.rankOrder[cards[i] >> 2]]++;
    }
    return selection;
  }
  
  static Card seat(int... cards)
  {
    Card card = new Card("", 0, null, 0);
    for (int i = 0; i < cards.length; i++) {
      // Cards are stored as given, with no arrange, so callers list them in ascending order as
      // choosePlay expects.
      card.pile.cards[card.pile.count++] = (byte)cards[i];
    }
    return card;
  }
  
  static Resolver table(int... cards)
  {
    Resolver resolver = new Resolver();
    resolver.toBeat = cards.length == 0 ? null : sel(cards);
    return resolver;
  }
  
  static boolean beats(int[] table, int... play)
  {
    return Deck.isLegalPlay(table(table), sel(play));
  }
  
  static void keys(int... actions)
  {
    for (int i = 0; i < actions.length; i++) {
      // keyPressed runs synchronously, computer turns included, so asserts after keys see the
      // settled position.
      game.keyPressed(game.getKeyCode(actions[i]));
    }
  }
  
  static void deal(int[][] hands, int... table)
  {
    game.resolver = table(table);
    game.resolver.current = game.seats[1];
    game.state = 0;
    for (int i = 0; i < 3; i++)
    {
      game.seats[i].side = 0;
      game.seats[i].pile = seat(hands[i]).pile;
      // paintHand reads layout through owner, so it must point at the seat holding this pile.
      game.seats[i].pile.owner = game.seats[i];
    }
  }
  
  @Test
  public void shapesAndBeating()
  {
    // Legal shapes, then illegal ones
    int[][] legal = { { 12 }, { 12, 13, 14, 20, 21 }, { 12, 16, 20, 24, 28 }, { 12, 13, 14, 16, 17, 18, 24, 28 },
      { 12, 13, 14, 15, 20, 24 } };
    for (int i = 0; i < legal.length; i++) {
      assertTrue(beats(new int[0], legal[i]));
    }
    // Ranks 11 to 15: the two (15) ends the run.
    assertFalse(beats(new int[0], 44, 48, 52, 56, 60));
    assertFalse(beats(new int[0], 12, 13, 14, 20, 24));
    assertFalse(beats(new int[0], 12, 13, 20, 21));
    // Four with two is legal but is no bomb.
    assertFalse(Deck.isBomb(sel(12, 13, 14, 15, 20, 24)));
    int[] straight = { 12, 16, 20, 24, 28 };
    int[] bomb = { 20, 21, 22, 23 };
    assertTrue(beats(straight, 16, 20, 24, 28, 32));
    // Six cards change g, so the keys differ.
    assertFalse(beats(straight, 16, 20, 24, 28, 32, 36));
    assertTrue(beats(new int[] { 20, 21 }, 12, 13, 14, 15));
    assertTrue(beats(bomb, 64, 68));
    assertFalse(beats(bomb, 20, 21, 22, 23));
  }
  
  @Test
  public void computerChoice()
  {
    assertArrayEquals(sel(12, 13), Deck.choosePlay(table(), seat(12, 13, 20, 21, 22)));
    // Against triple 5 with a pair, lo 3 to 5 fall short of cards; lo 6 takes 6 6 6 with the pair
    // of 3s.
    assertArrayEquals(sel(24, 25, 26, 12, 13), Deck.choosePlay(table(20, 21, 22, 52, 53), seat(12, 13, 16, 24, 25, 26)));
    // No pair beats the aces, so the four 7s are played as a bomb.
    assertArrayEquals(sel(28, 29, 30, 31), Deck.choosePlay(table(56, 57), seat(12, 16, 28, 29, 30, 31)));
    // A four can't beat the rocket and the hand has no jokers: a pass.
    assertNull(Deck.choosePlay(table(64, 68), seat(12, 28, 29, 30, 31)));
  }
  
  @Test
  public void distributeMovesToHeldSuits()
  {
    byte[][] selection = sel(20, 20);
    seat(21, 23).distribute(selection);
    assertArrayEquals(sel(21, 23), selection);
  }
  
  @Test
  public void recordStoreKeepsInt()
  {
    RecordStoreUtil.saveInt("test", -5);
    assertEquals(-5, RecordStoreUtil.loadInt("test"));
    RecordStoreUtil.deleteStore("test");
    assertEquals(0, RecordStoreUtil.loadInt("test"));
  }
  
  @Test
  public void keyDealsWholePack()
  {
    // Seats of the player's kind pass
    game.seats[0].kind = game.seats[2].kind = 1;
    game.state = 9;
    keys(FIRE);
    game.seats[0].kind = game.seats[2].kind = 0;
    int[] seen = new int[72];
    for (int i = 0; i < 3; i++)
    {
      Deck deck = game.seats[i].pile;
      // The landlord holds 20 cards, the others 17.
      assertEquals(17 + 3 * game.seats[i].side, deck.cardCount());
      for (int k = 0; k < deck.cardCount(); k++) {
        assertEquals(1, ++seen[deck.cards[k]]);
      }
    }
  }
  
  @Test
  public void playerBeatsTableAndLeadsAfterTwoPassesButAnIllegalPickPasses()
  {
    // The human holds 4 7 9 against a single 5; seat 2, the landlord, holds only 3 3.
    deal(new int[][] { { 12, 13, 18 }, { 16, 28, 36 }, { 14, 15 } }, 20);
    game.seats[2].side = 1;
    int before = game.score;
    // Cursor to the 7, mark it, play; neither other seat can beat it, so both pass and the human
    // leads.
    keys(RIGHT, UP, FIRE);
    assertEquals(2, game.seats[1].pile.cardCount());
    assertSame(game.seats[1], game.resolver.current);
    assertNull(game.resolver.toBeat);
    // The landlord on the right then leads its last pair and wins
    keys(UP, LEFT, UP, FIRE);
    assertEquals(2, game.seats[1].pile.cardCount());
    assertNull(game.resolver.played[1]);
    assertEquals(before - 1, game.score);
  }
  
  @Test
  public void lastPlayARocketDoublesAndEndsRoundWithLandlordScoreSaved()
  {
    // −64 and −60 are codes 64 and 68 with the top bit set: the rocket, already marked.
    deal(new int[][] { { 12 }, { -64, -60 }, { 13 } });
    game.seats[1].side = 1;
    int before = game.score;
    keys(FIRE);
    assertEquals(2, game.multiplier);
    assertEquals(9, game.state);
    // The rocket doubles the multiplier; the landlord's win scores 2 × (1 + 1) = 4.
    assertEquals(before + 4, RecordStoreUtil.loadInt("score"));
  }
}
