package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.text.TextWatcher;
import android.view.View;
import java.util.ArrayList;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

/**
 * Builds the service category choices from the character switches in myApp.bak and finds where the
 * current fwh_category sits among them.
 */
public class new_userfuwuhaoActivity extends Activity implements
	View.OnClickListener,View.OnFocusChangeListener,TextWatcher,JFActionSheetMenu.OnActionSheetItemClickListener,EasyPermissions.PermissionCallbacks{
	/**
	 * Must be set before get_keyword is called, because it is used as the search text there.
	 */
	public String fwh_category;
	public App myApp;
	//显示信息加确定按钮，确定后关闭页面
		public void displaymsg_finish(String title,String message)
		{
			 Dialog dialog = new AlertDialog.Builder(this)
	
				 .setTitle(title)
		         .setMessage(message)
		         .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
		        	 @Override
		        	 public void onClick(DialogInterface dialog, int which) {
		        		 // The activity closes only after the user confirms. This leaves the
		        		 // message readable before the page goes away.
		        		 new_userfuwuhaoActivity.this.finish();
		        	 }
		         })
		         .create();
			 // Only a touch outside the dialog is blocked. The dialog can still be cancelled with
			 // the back key, which closes it without running the positive button, so the activity
			 // is not finished in that case.
			 dialog.setCanceledOnTouchOutside(false);
		     dialog.show();	
		}
	
	
	public void update_local_userqun_attribute(String qunid, String qunnickname,String qunnicknamesw,
			String messagesw, String zhidingsw, String jiamisw, String miyao) {

		// Rows are matched on both the current user and qunid, so the same qunid held by another
		// userid is not changed. No row is inserted when nothing matches.
		String sql = "update wsuserqun set qunnickname=?,qunnicknamesw=?,messagesw=?,zhidingsw=?,jiamisw=?,miyao=?"
				+ " WHERE userid=? and qunid=?";

		// The order of the values must match the placeholders in sql: the six attributes first,
		// then userid, then qunid.
		Object[] args = { qunnickname, qunnicknamesw, messagesw, zhidingsw,
				jiamisw, miyao, myApp.UserID, qunid };
		try {

			// An SQLException from execSQL is caught and dropped. The caller gets no sign that the
			// update failed, and the row keeps its old values.
			myApp.database.execSQL(sql, args);

		} catch (SQLException e) {
		}
	}
	
	   // 根据 myApp.bak 中各位的开关（"1" 为开启）生成服务号类别列表
	   public ArrayList<String> initmFwhKinds(){
			ArrayList<String> FwhKindslist = new ArrayList<String>();
			
			String fw_sw="";

			boolean teshu_enabled=false;
			// A null or empty bak leaves every flag off without reading any position. Only the
			// exact character "1" turns a flag on; any other character at that position leaves it
			// off.
			if (myApp.bak!=null){
				if (myApp.bak.length()>0){
					fw_sw=myApp.bak.substring(7,8);
					if (fw_sw.equalsIgnoreCase("1")){
						teshu_enabled=true;
					}
				}	
			}	

			// Position 5 of bak controls spa. Positions 0 to 4, 6, 8 to 14 and 32 are never read
			// by this method.
			boolean spa_enabled=false;
			if (myApp.bak!=null){
				if (myApp.bak.length()>0){
					fw_sw=myApp.bak.substring(5,6);
					if (fw_sw.equalsIgnoreCase("1")){
						spa_enabled=true;
					}
				}	
			}	
			
			
			// Positions 15 to 31 of bak map onto these flags in the order they are read below: 15
			// is dache and 31 is zhaopin.
			boolean dache_enabled=false;
			boolean shunfengche_enabled=false;
			boolean taxi_enabled=false;
			boolean zhuanche_enabled=false;
			boolean baoche_enabled=false;
			boolean zuche_enabled=false;
			boolean jiayou_enabled=false;
			
			
			boolean fanyi_enabled=false;			
			boolean sheji_enabled=false;
			boolean daiban_enabled=false;			
			boolean xinlizixun_enabled=false;
			boolean linzhongguanhuai_enabled=false;
			boolean tuwen_enabled=false;
			boolean yanjing_enabled=false;
			boolean jiaxiao_enabled=false;
			boolean chongwumeiyourongjizhen_enabled=false;
			boolean zhaopin_enabled=false;
			
			
			// Each substring(i, i+1) reads the single character at position i. The last read is
			// substring(80, 81), so a non-empty bak must be at least 81 characters long, or
			// substring throws StringIndexOutOfBoundsException and no list is returned.
			if (myApp.bak!=null){
				if (myApp.bak.length()>0){
					fw_sw=myApp.bak.substring(15,16);
					if (fw_sw.equalsIgnoreCase("1")){
						dache_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(16,17);
					if (fw_sw.equalsIgnoreCase("1")){
						shunfengche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(17,18);
					if (fw_sw.equalsIgnoreCase("1")){
						taxi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(18,19);
					if (fw_sw.equalsIgnoreCase("1")){
						zhuanche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(19,20);
					if (fw_sw.equalsIgnoreCase("1")){
						baoche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(20,21);
					if (fw_sw.equalsIgnoreCase("1")){
						zuche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(21,22);
					if (fw_sw.equalsIgnoreCase("1")){
						jiayou_enabled=true;
					}
					
					
					
					
					fw_sw=myApp.bak.substring(22,23);
					if (fw_sw.equalsIgnoreCase("1")){
						fanyi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(23,24);
					if (fw_sw.equalsIgnoreCase("1")){
						sheji_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(24,25);
					if (fw_sw.equalsIgnoreCase("1")){
						daiban_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(25,26);
					if (fw_sw.equalsIgnoreCase("1")){
						xinlizixun_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(26,27);
					if (fw_sw.equalsIgnoreCase("1")){
						linzhongguanhuai_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(27,28);
					if (fw_sw.equalsIgnoreCase("1")){
						tuwen_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(28,29);
					if (fw_sw.equalsIgnoreCase("1")){
						yanjing_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(29,30);
					if (fw_sw.equalsIgnoreCase("1")){
						jiaxiao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(30,31);
					if (fw_sw.equalsIgnoreCase("1")){
						chongwumeiyourongjizhen_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(31,32);
					if (fw_sw.equalsIgnoreCase("1")){
						zhaopin_enabled=true;
					}										
					
				}	
			}			
			
			

			
			// Positions 33 to 80 of bak map one-to-one onto the flags below, in declaration order:
			// 33 is lahuo, and so on up to 80, gangqinpeilian.
			boolean lahuo_enabled=false;
			boolean daijia_enabled=false;
			boolean paotui_enabled=false;			
			
			boolean jiazheng_enabled=false;
			boolean hugong_enabled=false;
			boolean ershoufang_enabled=false;
			boolean jiajiao_enabled=false;						
			boolean zufang_enabled=false;
			boolean butai_enabled=false;
			boolean xiuche_enabled=false;
			boolean ershouche_enabled=false;
			boolean canyin_enabled=false;
			boolean yanjiu_enabled=false;
			boolean zhusu_enabled=false;
			boolean diangong_enabled=false;
			boolean shuigong_enabled=false;			
			boolean nigong_enabled=false;
			boolean wagong_enabled=false;
			boolean fangshui_enabled=false;
			boolean chuzu_enabled=false;
			boolean qiuzu_enabled=false;
			boolean wujin_enabled=false;
			boolean feipinhuishou_enabled=false;
			boolean yuesao_enabled=false;
			boolean jiadianweixiu_enabled=false;
			boolean xiuxie_enabled=false;
			
			boolean xiubiao_enabled=false;
			boolean shoujiweixiu_enabled=false;
			boolean shoujitiemo_enabled=false;			
			boolean xiudiandongche_enabled=false;
			boolean daoyou_enabled=false;
			boolean hunqing_enabled=false;
			boolean xiaoshigong_enabled=false;
			boolean zhongdiangong_enabled=false;
			boolean caboli_enabled=false;
			boolean qichedahuo_enabled=false;
			boolean jinjisongyou_enabled=false;
			
			boolean tongxiashuidao_enabled=false;
			boolean guandaoshutong_enabled=false;
			boolean kaisuohuansuo_enabled=false; //开锁换锁
			boolean dingzhiyifu_enabled=false; //定制衣服			
			boolean fuzhuangpifa_enabled=false; //服装批发
			boolean shounashi_enabled=false; //收纳室
			boolean sichu_enabled=false; //厨卫归纳
			boolean kongtiaoyiji_enabled=false; //空调移机
			boolean banjia_enabled=false; //搬家
			boolean jiashipeilian_enabled=false; //驾驶陪练
			boolean gangqinpeilian_enabled=false; //钢琴陪练
			
			
			if (myApp.bak!=null){
				if (myApp.bak.length()>0){						
					fw_sw=myApp.bak.substring(33,34);
					if (fw_sw.equalsIgnoreCase("1")){
						lahuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(34,35);
					if (fw_sw.equalsIgnoreCase("1")){
						daijia_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(35,36);
					if (fw_sw.equalsIgnoreCase("1")){
						paotui_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(36,37);
					if (fw_sw.equalsIgnoreCase("1")){
						jiazheng_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(37,38);
					if (fw_sw.equalsIgnoreCase("1")){
						hugong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(38,39);
					if (fw_sw.equalsIgnoreCase("1")){
						ershoufang_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(39,40);
					if (fw_sw.equalsIgnoreCase("1")){
						jiajiao_enabled=true;
					}     									
					
					fw_sw=myApp.bak.substring(40,41);
					if (fw_sw.equalsIgnoreCase("1")){
						zufang_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(41,42);
					if (fw_sw.equalsIgnoreCase("1")){
						butai_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(42,43);
					if (fw_sw.equalsIgnoreCase("1")){
						xiuche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(43,44);
					if (fw_sw.equalsIgnoreCase("1")){
						ershouche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(44,45);
					if (fw_sw.equalsIgnoreCase("1")){
						canyin_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(45,46);
					if (fw_sw.equalsIgnoreCase("1")){
						yanjiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(46,47);
					if (fw_sw.equalsIgnoreCase("1")){
						zhusu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(47,48);
					if (fw_sw.equalsIgnoreCase("1")){
						diangong_enabled=true;
					}
					
					
					
					fw_sw=myApp.bak.substring(48,49);
					if (fw_sw.equalsIgnoreCase("1")){
						shuigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(49,50);
					if (fw_sw.equalsIgnoreCase("1")){
						nigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(50,51);
					if (fw_sw.equalsIgnoreCase("1")){
						wagong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(51,52);
					if (fw_sw.equalsIgnoreCase("1")){
						fangshui_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(52,53);
					if (fw_sw.equalsIgnoreCase("1")){
						chuzu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(53,54);
					if (fw_sw.equalsIgnoreCase("1")){
						qiuzu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(54,55);
					if (fw_sw.equalsIgnoreCase("1")){
						wujin_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(55,56);
					if (fw_sw.equalsIgnoreCase("1")){
						feipinhuishou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(56,57);
					if (fw_sw.equalsIgnoreCase("1")){
						yuesao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(57,58);
					if (fw_sw.equalsIgnoreCase("1")){
						jiadianweixiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(58,59);
					if (fw_sw.equalsIgnoreCase("1")){
						xiuxie_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(59,60);
					if (fw_sw.equalsIgnoreCase("1")){
						xiubiao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(60,61);
					if (fw_sw.equalsIgnoreCase("1")){
						shoujiweixiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(61,62);
					if (fw_sw.equalsIgnoreCase("1")){
						shoujitiemo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(62,63);
					if (fw_sw.equalsIgnoreCase("1")){
						xiudiandongche_enabled=true;
					}
					
					
					fw_sw=myApp.bak.substring(63,64);
					if (fw_sw.equalsIgnoreCase("1")){
						daoyou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(64,65);
					if (fw_sw.equalsIgnoreCase("1")){
						hunqing_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(65,66);
					if (fw_sw.equalsIgnoreCase("1")){
						xiaoshigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(66,67);
					if (fw_sw.equalsIgnoreCase("1")){
						zhongdiangong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(67,68);
					if (fw_sw.equalsIgnoreCase("1")){
						caboli_enabled=true;
					}
					
					
					fw_sw=myApp.bak.substring(68,69);
					if (fw_sw.equalsIgnoreCase("1")){
						qichedahuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(69,70);
					if (fw_sw.equalsIgnoreCase("1")){
						jinjisongyou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(70,71);
					if (fw_sw.equalsIgnoreCase("1")){
						tongxiashuidao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(71,72);
					if (fw_sw.equalsIgnoreCase("1")){
						guandaoshutong_enabled=true;
					}				
									
					fw_sw=myApp.bak.substring(72,73);
					if (fw_sw.equalsIgnoreCase("1")){
						kaisuohuansuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(73,74);
					if (fw_sw.equalsIgnoreCase("1")){
						dingzhiyifu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(74,75);
					if (fw_sw.equalsIgnoreCase("1")){
						fuzhuangpifa_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(75,76);
					if (fw_sw.equalsIgnoreCase("1")){
						shounashi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(76,77);
					if (fw_sw.equalsIgnoreCase("1")){
						sichu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(77,78);
					if (fw_sw.equalsIgnoreCase("1")){
						kongtiaoyiji_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(78,79);
					if (fw_sw.equalsIgnoreCase("1")){
						banjia_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(79,80);
					if (fw_sw.equalsIgnoreCase("1")){
						jiashipeilian_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(80,81);
					if (fw_sw.equalsIgnoreCase("1")){
						gangqinpeilian_enabled=true;
					}				
					
				}	
			}	
			
			  // The list order here differs from the flag positions in bak. get_keyword returns an
			  // index into this list, so moving, adding or removing a line shifts the index of
			  // every later entry.
			  if(lahuo_enabled){FwhKindslist.add(getString(R.string.fwh_lahuo));}
			  if(daijia_enabled){FwhKindslist.add(getString(R.string.fwh_daijia));}
			  if(paotui_enabled){FwhKindslist.add(getString(R.string.fwh_paotui));}

			  if(dache_enabled){FwhKindslist.add(getString(R.string.fwh_dache));}
			  if(shunfengche_enabled){FwhKindslist.add(getString(R.string.fwh_shunfengche));} 
			  if(jiazheng_enabled){FwhKindslist.add(getString(R.string.fwh_jiazheng));}
			  if(hugong_enabled){FwhKindslist.add(getString(R.string.fwh_hugong));}
			  if(taxi_enabled){FwhKindslist.add(getString(R.string.fwh_taxi));}
			  if(ershoufang_enabled){FwhKindslist.add(getString(R.string.fwh_ershoufang));}
			  if(spa_enabled){FwhKindslist.add(getString(R.string.fwh_spa));}
			  if(jiajiao_enabled){FwhKindslist.add(getString(R.string.fwh_jiajiao));}
			  if(zufang_enabled){FwhKindslist.add(getString(R.string.fwh_zufang));}
			  if(jiayou_enabled){FwhKindslist.add(getString(R.string.fwh_jiayou));}
			  
			  if(butai_enabled){FwhKindslist.add(getString(R.string.fwh_butai));}
			  if(xiuche_enabled){FwhKindslist.add(getString(R.string.fwh_xiuche));}
			  if(zhaopin_enabled){FwhKindslist.add(getString(R.string.fwh_zhaopin));}
			  if(ershouche_enabled){FwhKindslist.add(getString(R.string.fwh_ershouche));}
			  // Position 7 of bak (teshu_enabled) adds four entries spread through the list:
			  // caipiao here, then yaodian, zhensuo and yayi further down. For example, a bak with
			  // "1" only at position 7 gives exactly those four, in that order.
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_caipiao));}
			  
			  
			  
			  
			  if(canyin_enabled){FwhKindslist.add(getString(R.string.fwh_canyin));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_yaodian));}
			  
			  if(yanjiu_enabled){FwhKindslist.add(getString(R.string.fwh_yanjiu));}
			  if(zhusu_enabled){FwhKindslist.add(getString(R.string.fwh_zhusu));}
			  if(diangong_enabled){FwhKindslist.add(getString(R.string.fwh_diangong));}
			  if(shuigong_enabled){FwhKindslist.add(getString(R.string.fwh_shuigong));}
			  if(nigong_enabled){FwhKindslist.add(getString(R.string.fwh_nigong));}
			  if(wagong_enabled){FwhKindslist.add(getString(R.string.fwh_wagong));}
			  if(fangshui_enabled){FwhKindslist.add(getString(R.string.fwh_fangshui));}
			  if(chuzu_enabled){FwhKindslist.add(getString(R.string.fwh_chuzu));}
			  if(qiuzu_enabled){FwhKindslist.add(getString(R.string.fwh_qiuzu));}
			  if(wujin_enabled){FwhKindslist.add(getString(R.string.fwh_wujin));}
			  if(feipinhuishou_enabled){FwhKindslist.add(getString(R.string.fwh_feipinhuishou));}
			  if(tuwen_enabled){FwhKindslist.add(getString(R.string.fwh_tuwen));}
			  if(yanjing_enabled){FwhKindslist.add(getString(R.string.fwh_yanjing));}
			  
			  if(yuesao_enabled){FwhKindslist.add(getString(R.string.fwh_yuesao));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_zhensuo));}
			  if(jiaxiao_enabled){FwhKindslist.add(getString(R.string.fwh_jiaxiao));}
			  if(jiadianweixiu_enabled){FwhKindslist.add(getString(R.string.fwh_jiadianweixiu));}
			  if(xiuxie_enabled){FwhKindslist.add(getString(R.string.fwh_xiuxie));}
			  if(xiubiao_enabled){FwhKindslist.add(getString(R.string.fwh_xiubiao));}
			  if(zhuanche_enabled){FwhKindslist.add(getString(R.string.fwh_zhuanche));}
			  if(baoche_enabled){FwhKindslist.add(getString(R.string.fwh_baoche));}
			  if(zuche_enabled){FwhKindslist.add(getString(R.string.fwh_zuche));}
			  if(shoujiweixiu_enabled){FwhKindslist.add(getString(R.string.fwh_shoujiweixiu));}
			  if(shoujitiemo_enabled){FwhKindslist.add(getString(R.string.fwh_shoujitiemo));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_yayi));}
			  if(xiudiandongche_enabled){FwhKindslist.add(getString(R.string.fwh_xiudiandongche));}
			  if(fanyi_enabled){FwhKindslist.add(getString(R.string.fwh_fanyi));}
			  if(sheji_enabled){FwhKindslist.add(getString(R.string.fwh_sheji));}
			  if(daoyou_enabled){FwhKindslist.add(getString(R.string.fwh_daoyou));}
			  if(hunqing_enabled){FwhKindslist.add(getString(R.string.fwh_hunqing));}
			  if(daiban_enabled){FwhKindslist.add(getString(R.string.fwh_daiban));}
			  if(xiaoshigong_enabled){FwhKindslist.add(getString(R.string.fwh_xiaoshigong));}
			  if(zhongdiangong_enabled){FwhKindslist.add(getString(R.string.fwh_zhongdiangong));}
			  if(caboli_enabled){FwhKindslist.add(getString(R.string.fwh_caboli));}
			  if(qichedahuo_enabled){FwhKindslist.add(getString(R.string.fwh_qichedahuo));}
			  if(jinjisongyou_enabled){FwhKindslist.add(getString(R.string.fwh_jinjisongyou));}
			  if(xinlizixun_enabled){FwhKindslist.add(getString(R.string.fwh_xinlizixun));}
			  if(linzhongguanhuai_enabled){FwhKindslist.add(getString(R.string.fwh_linzhongguanhuai));}
			  // Position 30 is the one flag that adds two entries: fwh_chongwumeirong, then
			  // fwh_chongwujizhen. Every index after this point is shifted by two when it is on.
			  if(chongwumeiyourongjizhen_enabled){FwhKindslist.add(getString(R.string.fwh_chongwumeirong));FwhKindslist.add(getString(R.string.fwh_chongwujizhen));}
			  if(tongxiashuidao_enabled){FwhKindslist.add(getString(R.string.fwh_tongxiashuidao));}
			  if(guandaoshutong_enabled){FwhKindslist.add(getString(R.string.fwh_guandaoshutong));}
			  if(kaisuohuansuo_enabled){FwhKindslist.add(getString(R.string.fwh_kaisuohuasuo));}
			  if(dingzhiyifu_enabled){FwhKindslist.add(getString(R.string.fwh_dingzhiyifu));}
			  if(fuzhuangpifa_enabled){FwhKindslist.add(getString(R.string.fwh_fuzhuangpifa));}
			  if(shounashi_enabled){FwhKindslist.add(getString(R.string.fwh_shounashi));}
			  if(sichu_enabled){FwhKindslist.add(getString(R.string.fwh_sichu));}
			  if(kongtiaoyiji_enabled){FwhKindslist.add(getString(R.string.fwh_kongtiaoyiji));}
			  if(banjia_enabled){FwhKindslist.add(getString(R.string.fwh_banjia));}
			  
			  if(jiashipeilian_enabled){FwhKindslist.add(getString(R.string.fwh_jiashipeilian));}
			  if(gangqinpeilian_enabled){FwhKindslist.add(getString(R.string.fwh_gangqinpeilian));}
			  // The list is never empty. With bak null, empty, or holding no "1" at any read
			  // position, the list is just fwh_more, and get_keyword then returns 0.
			  if(FwhKindslist.size()==0){
				  FwhKindslist.add(getString(R.string.fwh_more));
			  }
			  return FwhKindslist;

		}	
	
	    // 返回当前类别在类别列表中的位置，找不到时为 0
	    public int  get_keyword() {
	    	
	    	// The list is rebuilt from myApp.bak on every call, so the result follows the current
	    	// bak, not the list shown earlier.
	    	ArrayList<String> FwhKindslist=initmFwhKinds();
	  		// The copy to an array keeps the same order as FwhKindslist, so i is also the index
	  		// into the list.
	  		String[] typeArrays = FwhKindslist.toArray(new String[FwhKindslist.size()]);
	  		for (int i=0;i<typeArrays.length;i++){
	  			// contains() is a substring test, not equality. The first entry whose text
	  			// includes fwh_category wins, so a short category string can match an earlier,
	  			// longer entry. fwh_category must not be null, or contains throws
	  			// NullPointerException.
	  			if (typeArrays[i].contains(fwh_category)){
	  				return i;
	  			}
	  		}
	  		// 0 means both "matched the first entry" and "no entry matched", and callers cannot
	  		// tell these apart. For example, with the list [lahuo, daijia], a category found in
	  		// neither string and one found in lahuo both give 0.
	  		return 0;
	    }	
	
	
}
