/*
 * Gates tutorial layers with static state: push shows a Component only when depth is zero or the
 * previous layer is marked 1, and pop removes that Component and marks its layer. save and load
 * persist the marks through FileStorage.
 */
package app.task;

import game.tutorial.FeatureGate;

import app.engine.Component;

import app.game4.GameMain;

import app.stats.FileStorage;

/**
 *新手引导的任务块。
 *-开始一层引导时使用push，这一层引导结束时使用pop。
 *-只有上一层已完成时，push才会显示新的引导。 */
public class TaskBlocker{

	public static byte depth=0;//当前深度
	
	// 任务块的本质是一个记录数组，已完成的层记为1
	private static byte[] taskBytes;
	
	private static Component currentTask;
	
	public static void reset(){
		
		taskBytes= new byte[10];//最多记录10层
		depth=0;
		
	}
	
	/**
	 * 入栈
	 */
	public static void push( Component t ){
		if (depth==0 || taskBytes[depth-1]==1){
			currentTask=t;
			GameMain.pushScreen( currentTask );
			depth++;
		}
	}
	
	
	public static void save(){
		if (taskBytes!=null)
			FileStorage.writeBytes( FeatureGate.getKeyPrefix()+"_TaskBlock", taskBytes, 1 );

	}
	
	//读档
	public static void load(){
		if(FileStorage.exists(FeatureGate.getKeyPrefix()+"_TaskBlock")){
			taskBytes=FileStorage.readBytes(FeatureGate.getKeyPrefix()+"_TaskBlock", taskBytes, 1 );
		}
		
	}
	

	/**
	 * 出栈
	 */
	public static void pop(Component t){
		// Only the Component from the latest accepted push is removed. depth stays the same, so
		// the next push reads the mark set here.
		if (currentTask==t){
			GameMain.removeScreen(t);
			currentTask=null;
			taskBytes[depth-1]=1;
		}
		
	}
	
	/**
	 * 清空任务列表
	 */
	public static void clear(){
		taskBytes = null;
		currentTask = null;
	}
	
}
