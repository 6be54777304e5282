/*
 * Callback that receives the HeroCard a PartyPanel has just selected.
 */
package game.lottery;

public interface SelectionListener {
    void onSelect(HeroCard card);
}
