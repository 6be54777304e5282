/*
 * Reads the stored account name and password from CredentialStore and splices both into fixed
 * notice text. Returns null if either value is missing.
 */
package app.game2;

import app.core.CredentialStore;

/**
 * Builds the message shown to users of a trial account
 */
public class TrialMessage
{
    private String message;
    
    public TrialMessage()
    {
        this.message = "";
    }
    
    public String buildMessage()
    {
        CredentialStore cs = new CredentialStore();
        String user = cs.getAccount();
        String pass = cs.getPassword();
        if (user == null || pass == null)
        {
            return null;
        }
        else
        {
            this.message = "¤FF4500您现在使用的是体验账号，用户名为¤3399FF"+user+"¤FF4500，初始密码为¤3399FF"
                            +pass+"¤FF4500，为了您能更好的享受游戏乐趣，"
                            +"请尽快修改密码或注册一个属于您自己的游戏账号吧！^_^";
            // The field keeps the last text built, and a null return leaves it unchanged.
            return this.message;
        }
    }
}
