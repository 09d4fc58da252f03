/**
 * Holds the turn, the last non-pass play to beat with its leader, and each seat's play. A hand
 * emptied by a play ends the round; otherwise the turn moves on, and returning to the leader
 * clears the table.
 */
public class Resolver
{
  public Card current = null;
  public Card leader = null;
  public byte[][] toBeat = null;
  public byte[][][] played = new byte[3][][];
  
  public void play(Card card, byte[][] selection)
  {
    this.played[card.seat] = selection;
    if (selection != null)
    {
      this.toBeat = selection;
      this.leader = card;
      if (card.isEmpty())
      {
        card.game.endRound(card);
        return;
      }
    }
    this.current = card.next;
    // Both others passed: the last player leads afresh.
    if (this.current == this.leader)
    {
      this.toBeat = null;
      this.played = new byte[3][][];
    }
  }
}
