/*
 * Implements INoxLogAgent by forwarding each call, by method name and an exact parameter-type
 * list, to an agent object of unknown type through ReflectUtils. The agent's own class loader and
 * class name are used for the lookup, so the target can live in a separately loaded package. Each
 * method only packs its arguments, and only battleStart and missionStart return a value, cast to
 * String.
 */
package com.telvovex.sdk;

import com.telvovex.plugin.util.ReflectUtils;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;

/**
 * 通过反射调用运行着的SDK包中的接口。
 * @see INoxLogAgent
 * @see ReflectUtils
 */
public class NoxLogAgentProxy implements INoxLogAgent {
    /**
     * Target of every call; it must not be null, because doInvoke reads its class on each call.
     */
    private Object realAgent;
    
    /**
     * Package-private, so instances are created only inside this package around an agent obtained
     * there.
     */
    NoxLogAgentProxy(Object agent) {
        this.realAgent = agent;
    }
    
    /**
     * Each call goes through the agent's runtime class and class loader, so the method must exist
     * there with exactly these parameter types; the result is returned to the caller unchanged.
     */
    private Object doInvoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectUtils.invoke(realAgent.getClass().getClassLoader(),
        		realAgent, realAgent.getClass().getName(), methodName, parameterTypes, args);
    }
    
	@Override
	public void arenaOpen(String arenaId) {
		doInvoke("arenaOpen", new Class<?>[]{String.class}, new Object[]{arenaId});
	}

	@Override
	public void arenaRankingChanged(String ranking, String battleTime) {
		doInvoke("arenaRankingChanged", new Class<?>[]{String.class, String.class}, 
				new Object[]{ranking, battleTime});
	}

	@Override
	public void arenaUpgrade(String beforeLevel, String afterLevel, String replayUrl) {
		doInvoke("arenaUpgrade", new Class<?>[]{String.class, String.class, String.class}, 
				new Object[]{beforeLevel, afterLevel, replayUrl});
	}

	@Override
	public void balanceBuy(String roleId, String serverId, String itemId,
			String payItem, String moneyAmount, int count) {
		// Declared with int.class rather than Integer.class because the target takes a primitive;
		// the count argument is boxed into the Object array.
		doInvoke("balanceBuy", 
				new Class<?>[]{String.class, String.class, String.class, String.class, String.class, int.class}, 
				new Object[]{roleId, serverId, itemId, payItem, moneyAmount, count});
	}

	@Override
	public void balanceUse(String roleId, String serverId, String itemId,
			int remainIngot) {
		doInvoke("balanceUse", 
				new Class<?>[]{String.class, String.class, String.class, int.class}, 
				new Object[]{roleId, serverId, itemId, remainIngot});
	}

	@Override
	public void battleFailed(String level, String battleId, String fightTime) {
		doInvoke("battleFailed", 
				new Class<?>[]{String.class, String.class, String.class}, 
				new Object[]{level, battleId, fightTime});
	}

	@Override
	public String battleStart(String level, String battleId) {
		// The reflective result is cast to String, so the agent's battleStart must return a String
		// or null.
		return (String) doInvoke("battleStart", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{level, battleId});
	}

	@Override
	public void battleSuccessed(String level, String battleId, String fightTime) {
		doInvoke("battleSuccessed", 
				new Class<?>[]{String.class, String.class, String.class}, 
				new Object[]{level, battleId, fightTime});
	}

	@Override
	public void dealBuy(String dealName, String serverId, int num,
			String dealId, String money, int remainIngot) {
		doInvoke("dealBuy", 
				new Class<?>[]{String.class, String.class, int.class, String.class, String.class, int.class}, 
				new Object[]{dealName, serverId, num, dealId, money, remainIngot});
	}

	@Override
	public void dealSale(String dealName, String serverId, int num,
			String dealId, String money, int remainIngot) {
		doInvoke("dealSale", 
				new Class<?>[]{String.class, String.class, int.class, String.class, String.class, int.class}, 
				new Object[]{dealName, serverId, num, dealId, money, remainIngot});
	}

	@Override
	public void friendAdd(String type, String friendId, String friendName) {
		doInvoke("friendAdd", 
				new Class<?>[]{String.class, String.class, String.class}, 
				new Object[]{type, friendId, friendName});
	}

	@Override
	public void friendMoveIntoBlackList(String friendType, String friendName) {
		doInvoke("friendMoveIntoBlackList", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{friendType, friendName});
	}

	@Override
	public void friendMoveOutBlackList(String friendType, String friendName) {
		doInvoke("friendMoveOutBlackList", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{friendType, friendName});
	}

	@Override
	public void friendNexusChanged(String playerId, String friendId,
			String nexus) {
		doInvoke("friendNexusChanged", 
				new Class<?>[]{String.class, String.class, String.class}, 
				new Object[]{playerId, friendId, nexus});
	}

	@Override
	public void friendRemove(String friendType, String friendName) {
		doInvoke("friendRemove", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{friendType, friendName});
	}

	@Override
	public void itemGain(String roleId, String itemId, String payItem,
			int remainIngot) {
		doInvoke("itemGain", 
				new Class<?>[]{String.class, String.class, String.class, int.class}, 
				new Object[]{roleId, itemId, payItem, remainIngot});
	}

	@Override
	public void itemUse(String roleId, String itemId, String payItem,
			int remainIngot) {
		doInvoke("itemUse", 
				new Class<?>[]{String.class, String.class, String.class, int.class}, 
				new Object[]{roleId, itemId, payItem, remainIngot});
	}

	@Override
	public void levelUp(int beforeLevel) {
		// The parameter type is the primitive int.class to match a method that takes an int; a
		// lookup with Integer.class would not match it.
		doInvoke("levelUp", 
				new Class<?>[]{int.class}, 
				new Object[]{beforeLevel});
	}

	@Override
	public void missionCompleted(String mainTask, String decNum) {
		doInvoke("missionCompleted", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{mainTask, decNum});
	}

	@Override
	public void missionFailed(String mainTask, String decNum) {
		doInvoke("missionFailed", 
				new Class<?>[]{String.class, String.class}, 
				new Object[]{mainTask, decNum});
	}

	@Override
	public String missionStart(String mainTask) {
		// Like battleStart, this returns the agent's result cast to String.
		return (String) doInvoke("missionStart", 
				new Class<?>[]{String.class}, 
				new Object[]{mainTask});
	}

	@Override
	public void roleInfoChanged(KSUserRoleEntity userRoleEntity) {
		// The parameter type passed is the KSUserRoleEntity class as seen by this class's loader.
		doInvoke("roleInfoChanged", 
				new Class<?>[]{KSUserRoleEntity.class}, 
				new Object[]{userRoleEntity});
	}

	@Override
	public void vipLevelUp(int vipLevel) {
		doInvoke("vipLevelUp", 
				new Class<?>[]{int.class}, 
				new Object[]{vipLevel});
	}
}
