/*
 * Holds one player's profile values plus three collections: members in a Hashtable keyed by member
 * name, and friends and enemies as Vectors of names. The collection getters return the live
 * objects, so callers that change them change the profile.
 */
package app.game.panel;

import java.util.Hashtable;
import java.util.Vector;

public class PlayerProfile
{
    //等级
    // Level
    private int level;
    
    //名称
    // Name
    private String name;
    
    //金币账户
    // Cash Account
    private int coins;
    
    //声望
    // Prestige
    private int prestige;
    
    //战力
    // Power
    private int power;
    
    //区域设置
    // Region Settings
    private int region;
    
    //状态
    // States
    private int status;
    
    //称号
    // Title
    private String title;
    
    //公会名称
    // Guild Name
    private String guild;
    
    //座右铭
    // Motto
    private String motto;
    
    //成员列表
    // Member List
    private Hashtable members = new Hashtable();
    
    //朋友列表
    // List of Friends
    private Vector friends = new Vector();
    
    //敌人列表
    // Enemy List
    private Vector enemies = new Vector();
    
    public int getLevel()
    {
        return level;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public void addMember(MemberInfo memberInfo)
    {
        // Hashtable rejects a null key, so a member whose name is null makes this throw
        // NullPointerException; a second member with the same name replaces the first.
        members.put(memberInfo.getName(), memberInfo);
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setCoins(int coins)
    {
        this.coins = coins;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public int getCoins()
    {
        return coins;
    }
    
    public void setPrestige(int prestige)
    {
        this.prestige = prestige;
    }
    
    public void setGuild(String guild)
    {
        this.guild = guild;
    }
    
    public int getPrestige()
    {
        return prestige;
    }
    
    public void setPower(int power)
    {
        this.power = power;
    }
    
    public void setMotto(String motto)
    {
        this.motto = motto;
    }
    
    public int getPower()
    {
        return power;
    }
    
    public void removeMember(String name)
    {
        // Removing a name that is not present does nothing.
        members.remove(name);
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setRegion(int region)
    {
        this.region = region;
    }
    
    public int getRegion()
    {
        return region;
    }
    
    public void addFriend(String name)
    {
        // Duplicates are not checked, so adding a name twice stores it twice.
        friends.addElement(name);
    }
    
    public String getGuild()
    {
        return guild;
    }
    
    public void removeFriend(String name)
    {
        // Removes only the first entry equal to the name.
        friends.remove(name);
    }
    
    public String getMotto()
    {
        return motto;
    }
    
    public void addEnemy(String name)
    {
        // Like friends, names are appended without any duplicate check.
        enemies.addElement(name);
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public void removeEnemy(String name)
    {
        enemies.remove(name);
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    /**
     * Returns null when no member is stored under that name.
     */
    public MemberInfo getMember(String name)
    {
        return (MemberInfo)members.get(name);
    }
    
    public Hashtable getMembers()
    {
        return members;
    }
    
    public Vector getFriends()
    {
        return friends;
    }
    
    public Vector getEnemies()
    {
        return enemies;
    }
}
