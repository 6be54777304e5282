/*
 * Receives the actions MenuPanel wires to its first, second, third and fifth buttons.
 */
package app.game.panel;

public interface MenuListener
{
    void openFirst();
    
    void openSecond();
    
    void openThird();
    
    void openFourth();
}
