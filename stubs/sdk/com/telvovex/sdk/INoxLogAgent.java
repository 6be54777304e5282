/* Stand-in for the telvovex log SDK, which can't be had here: the game-event log interface of the SDK's agent. */
package com.telvovex.sdk;

import com.telvovex.sdk.export.entity.KSUserRoleEntity;

public interface INoxLogAgent {
	void arenaOpen(String arenaId);

	void arenaRankingChanged(String ranking, String battleTime);

	void arenaUpgrade(String beforeLevel, String afterLevel, String replayUrl);

	void balanceBuy(String roleId, String serverId, String itemId, String payItem, String moneyAmount, int count);

	void balanceUse(String roleId, String serverId, String itemId, int remainIngot);

	void battleFailed(String level, String battleId, String fightTime);

	String battleStart(String level, String battleId);

	void battleSuccessed(String level, String battleId, String fightTime);

	void dealBuy(String dealName, String serverId, int num, String dealId, String money, int remainIngot);

	void dealSale(String dealName, String serverId, int num, String dealId, String money, int remainIngot);

	void friendAdd(String type, String friendId, String friendName);

	void friendMoveIntoBlackList(String friendType, String friendName);

	void friendMoveOutBlackList(String friendType, String friendName);

	void friendNexusChanged(String playerId, String friendId, String nexus);

	void friendRemove(String friendType, String friendName);

	void itemGain(String roleId, String itemId, String payItem, int remainIngot);

	void itemUse(String roleId, String itemId, String payItem, int remainIngot);

	void levelUp(int beforeLevel);

	void missionCompleted(String mainTask, String decNum);

	void missionFailed(String mainTask, String decNum);

	String missionStart(String mainTask);

	void roleInfoChanged(KSUserRoleEntity userRoleEntity);

	void vipLevelUp(int vipLevel);
}
