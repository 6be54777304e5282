/*
 * Holds one member's data through plain getters and setters, with no checks on any value.
 * MemberRow reads name, level, rank, note, title and online state from it to build a row, and
 * PlayerProfile keys its member table by getName().
 */
package app.game.panel;

public class MemberInfo
{
    //玩家名称
    // Player name
    private String name;
    
    //角色等级
    // Character Level
    private int level;
    
    //会员编号
    // Member ID
    private int rank;
    
    //参考分数
    // Reference Score
    private int score;
    
    //线上状态
    // Online Status
    private boolean online;
    
    //年龄
    // Age
    private int age;
    
    //战力
    // Power
    private int power;
    
    //标题
    // Title
    private String title;
    
    //注释
    // Note
    private String note;
    
    /**
     * Serves as the key in PlayerProfile.addMember, so renaming a member after adding leaves it
     * stored under the old key.
     */
    public String getName()
    {
        return name;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setOnline(boolean online)
    {
        this.online = online;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public void setRank(int rank)
    {
        this.rank = rank;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     * MemberRow turns this value into text with ClassPalette.getNameById.
     */
    public int getRank()
    {
        return rank;
    }
    
    public void setScore(int score)
    {
        this.score = score;
    }
    
    public void setNote(String note)
    {
        this.note = note;
    }
    
    public void setAge(int age)
    {
        this.age = age;
    }
    
    public boolean isOnline()
    {
        return online;
    }
    
    public int getPower()
    {
        return power;
    }
    
    public void setPower(int power)
    {
        this.power = power;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getNote()
    {
        return note;
    }
}
