/*
 * Receives either a whole MemberInfo or only a member name.
 */
package app.game.panel;

public interface MemberCallback
{
    void handleMember(MemberInfo memberInfo);
    
    void handleName(String name);
}
