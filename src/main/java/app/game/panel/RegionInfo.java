package app.game.panel;

/**
 * Region data. Code can be set but is never read; maxPopulation and limit are shown as the lower
 * and upper ends of the range.
 */
public class RegionInfo
{
    //区域编号
    // Region Number
    private int code;
    
    //区域名称
    // Region Name
    private String name;
    
    //区域等级
    // Area Rank
    private int level;
    
    //公会占领数
    // Guild Occupation
    private int population;
    
    //等级范围下限
    // Lower bound of the level range
    private int maxPopulation;
    
    //等级范围上限
    // Upper bound of the level range
    private int limit;
    
    public int getLevel()
    {
        return level;
    }
    
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public int getPopulation()
    {
        return population;
    }
    
    public void setPopulation(int population)
    {
        this.population = population;
    }
    
    public int getMaxPopulation()
    {
        return maxPopulation;
    }
    
    public void setMaxPopulation(int maxPopulation)
    {
        this.maxPopulation = maxPopulation;
    }
    
    public int getLimit()
    {
        return limit;
    }
    
    public void setLimit(int limit)
    {
        this.limit = limit;
    }
}
