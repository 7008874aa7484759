/*
 * Turns a list of adjustment ids into labelled amounts for one loss. For each id it loads the
 * saved adjustment records from GenericDAO, using the custom lookup when a template id was given
 * and the simple lookup otherwise. doCalculation then adds at most one entry to the shared _hmap,
 * keyed by the adjustment's name and description and valued by the rule for its type. Each
 * calculateTotal call rebuilds _hmap and then calls createNoteMap, which loads the same records
 * again to fill _hNoteMap with each adjustment's note. The sigGuid variants also tag keys by
 * comparing record dates with the signature's earliest store time.
 */
package com.fenrotix.mitigation.beans.custompricing;

import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CalculateAdjutmentTotal {

	/**
	 * Matched by exact constant name through ADJTYPE.valueOf on the record's type string. Any
	 * other spelling or case throws IllegalArgumentException, and a null type throws
	 * NullPointerException, which ends the whole calculation.
	 */
	private  enum ADJTYPE{	PERCENT,
						LUMSUM,
						RATE,
						RATETYPE,
						TAX,
						FIXED};
	/**
	 * Loss id cached at construction; getLossIdNb asks GenericDAO again whenever this is empty.
	 */
	private String _lossIdNb="";
	
	/**
	 * Replaced by a new map on each createNoteMap call, so a reference taken earlier keeps the old
	 * contents.
	 */
	public LinkedHashMap<String,String> _hNoteMap;
	/**
	 * Replaced on each calculateTotal call; insertion order follows _alAdjIdNb. A repeated key
	 * keeps its first position but takes the later value.
	 */
	private  LinkedHashMap<String,Float> _hmap;
	/**
	 * Base amount used only by PERCENT adjustments.
	 */
	private  float _subTotal;
	private  ArrayList<String> _alAdjIdNb;
	/**
	 * When non-empty, selects getSavedCustomLossAdjustments with this id; when empty, the simple
	 * lookup runs without it.
	 */
	private  String _prTempId;
	
	 
	/**
	 * The list reference is stored, not copied, so later changes the caller makes to alAdjIdNb
	 * show up in the next calculation. The loss id is fetched once here.
	 */
	public CalculateAdjutmentTotal(float subTotal,ArrayList<String> alAdjIdNb, String prTempId){
		_subTotal=subTotal;
		_alAdjIdNb=alAdjIdNb;
		_prTempId=prTempId;
		setLossIdNb();		
	}
	
	private String getLossGuid(){
		return Utils.getKeyValue("LOSSID");
		
	}
	
	private void setLossIdNb() {
		_lossIdNb = GenericDAO.getLossIdNb();

	}

	/**
	 * Returns null when no id list was given and an empty map for an empty list. An id whose
	 * lookup returns null gets no entry. createNoteMap runs afterwards and repeats the lookup for
	 * every id.
	 */
	public LinkedHashMap<String,Float> calculateTotal(){
		if(_alAdjIdNb==null ) 
				return null;
					
		_hmap= new LinkedHashMap<String,Float>();
		
		for(String adjIdNb: _alAdjIdNb){	
			ArrayList<LossCustomAdjustMents> _alLossCustAdj = null;
					
					if(!StringUtil.isEmpty(_prTempId))
						_alLossCustAdj=GenericDAO.getSavedCustomLossAdjustments(adjIdNb,getLossIdNb(),_prTempId);
					else
						_alLossCustAdj=GenericDAO.getSavedSimpleLossAdjustments(adjIdNb,getLossIdNb());
			
			  if(_alLossCustAdj!=null )
		        	 doCalculation(_alLossCustAdj);
		}
			 createNoteMap();
			 return _hmap;
	}
	
	//Keys are suffixed with ~I, ~U or ~D when the adjustment was created, updated or deactivated after the signature's first store time.
	public LinkedHashMap<String,Float> calculateTotal(String sigGuid){
		// Same flow as calculateTotal(), but each record goes through the signature-aware
		// doCalculation, so an inactive record not updated after the signature produces no entry.
		if(_alAdjIdNb==null )
				return null;
					
		_hmap= new LinkedHashMap<String,Float>();
		
		for(String adjIdNb: _alAdjIdNb){	
			ArrayList<LossCustomAdjustMents> _alLossCustAdj = null;
					
					if(!StringUtil.isEmpty(_prTempId))
						_alLossCustAdj=GenericDAO.getSavedCustomLossAdjustments(adjIdNb,getLossIdNb(),_prTempId);
					else
						_alLossCustAdj=GenericDAO.getSavedSimpleLossAdjustments(adjIdNb,getLossIdNb());
			
			  if(_alLossCustAdj!=null )
		        	 doCalculation(_alLossCustAdj,sigGuid);
			  
		}
			 createNoteMap();
			 return _hmap;
	}
	
	/**
	 * Falls back to a live GenericDAO lookup when the cached id is empty, but does not store the
	 * result, so every such call repeats the lookup.
	 */
	private String getLossIdNb(){
		if(StringUtil.isEmpty(_lossIdNb))
			return GenericDAO.getLossIdNb();
		return _lossIdNb;
	}
	/**
	 * Returns null and leaves _hNoteMap unchanged when there is no id list. Each non-null record
	 * list must hold at least one element, because the first record supplies the type, name,
	 * description and note. TAX labels wrap the description in parentheses, as the TAX keys in
	 * _hmap do. RATE and RATETYPE labels leave out the rate text that their _hmap keys carry.
	 */
	public LinkedHashMap<String,String> createNoteMap(){
		if(_alAdjIdNb==null )
				return null;
					
		_hNoteMap= new LinkedHashMap<String,String>();
		
		for(String adjIdNb: _alAdjIdNb){
			ArrayList _alLossCustAdj=!StringUtil.isEmpty(_prTempId) ? GenericDAO.getSavedCustomLossAdjustments(adjIdNb,getLossIdNb(),_prTempId) : GenericDAO.getSavedSimpleLossAdjustments(adjIdNb,getLossIdNb());
			if(_alLossCustAdj!=null ) {
									
						if(!"TAX".equals((((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adj_ty())))
						_hNoteMap.put(((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjNm() + ((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjDesc(), ((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjNote());
						else
							_hNoteMap.put(((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjNm() + "(" + ((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjDesc() + ")", ((LossCustomAdjustMents)_alLossCustAdj.get(0)).get_adjNote());
			}
		}
			 
			 return _hNoteMap;
	}
					
	
		
	/**
	 * Only the first record is read, except for RATE and RATETYPE, whose helpers read values from
	 * later records. The method writes into the shared _hmap and returns it; the shown callers
	 * ignore the return value.
	 */
	private HashMap<String,Float> doCalculation(ArrayList<LossCustomAdjustMents> _alLossCustAdj){
				String active = _alLossCustAdj.get(0).get_active();
				//an empty active flag counts as active
				boolean blnActive= false;
				
				// Any other value, such as 0 or false, marks the record inactive. It is still
				// listed, under its label plus ~D, with the value 0.
				if("1".equalsIgnoreCase(active) || "TRUE".equalsIgnoreCase(active) || StringUtil.isEmpty(active))
					blnActive=true;
		
			
		switch( ADJTYPE.valueOf(_alLossCustAdj.get(0).get_adj_ty())){
		
				// Percent of the subtotal: a subtotal of 200 with a value of 15 gives 200*15/100 =
				// 30.
				case PERCENT:
					/*inactive records get the value 0*/
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(), ((_subTotal*cToFloat(_alLossCustAdj.get(0).get_adj_val_dc())/100)));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
					
					break;
				
				// LUMSUM and FIXED both store the parsed value as it is, and they are keyed the
				// same way.
				case LUMSUM:
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(),cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
					break;
		
				// Key gets a "| " separator and the rate text. The value is record 0 times record
				// 1: 25 and 4 give 100, with the text 4.0 hr @ $25.0 hr when the unit is hr.
				case RATE:
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj), calculateForRate(_alLossCustAdj));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj)+"~D",0f);
					
					break;
				
				// Value is record 0 plus record 2 times record 3: 50 + 10*3 = 80. Record 1 appears
				// only in the label.
				case RATETYPE:
										
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " +formatStringForRateType(_alLossCustAdj), calculateForRateType(_alLossCustAdj));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRateType(_alLossCustAdj)+"~D",0f);
					
						break;
						
				// The value is stored as it is and is not applied to the subtotal; the description
				// is wrapped in parentheses.
				case TAX:
						
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")"+"~D",0f);
						
					break;
					
				case FIXED:
							if(blnActive)
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(),cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
					
						break;
						
		}
		return _hmap;
	}

	private HashMap<String,Float> doCalculation(ArrayList<LossCustomAdjustMents> _alLossCustAdj, String sigGuid){
				String active = _alLossCustAdj.get(0).get_active();
				//an empty active flag counts as active
				boolean blnActive= false;
				if("1".equalsIgnoreCase(active) || "TRUE".equalsIgnoreCase(active) || StringUtil.isEmpty(active))
					blnActive=true;
		
			
		switch( ADJTYPE.valueOf(_alLossCustAdj.get(0).get_adj_ty())){
		
				case PERCENT:
					/*inactive records get the value 0*/
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~I", ((_subTotal*cToFloat(_alLossCustAdj.get(0).get_adj_val_dc())/100)));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~U", ((_subTotal*cToFloat(_alLossCustAdj.get(0).get_adj_val_dc())/100)));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(), ((_subTotal*cToFloat(_alLossCustAdj.get(0).get_adj_val_dc())/100)));
							}
							else{
								// An inactive record is listed only if it was updated after the
								// signature's first store time; otherwise it is left out entirely.
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
							}
					
					break;
				
				case LUMSUM:
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~I",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~U",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(),cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							}
							else{
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
							}
					break;
		
				case RATE:
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj)+"~I", calculateForRate(_alLossCustAdj));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj)+"~U", calculateForRate(_alLossCustAdj));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj), calculateForRate(_alLossCustAdj));
							}
							else{
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRate(_alLossCustAdj)+"~D",0f);
							}
					
					break;
				
				case RATETYPE:
										
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " +formatStringForRateType(_alLossCustAdj)+"~I", calculateForRateType(_alLossCustAdj));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " +formatStringForRateType(_alLossCustAdj)+"~U", calculateForRateType(_alLossCustAdj));
							else
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " +formatStringForRateType(_alLossCustAdj), calculateForRateType(_alLossCustAdj));
							}
							else{
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc() + "|" + " " + formatStringForRateType(_alLossCustAdj)+"~D",0f);
							}
					
						break;
						
				case TAX:
						
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")"+"~I",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")"+"~U",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							}
							else{
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + "(" + _alLossCustAdj.get(0).get_adjDesc() + ")"+"~D",0f);
							}
						
					break;
					
				case FIXED:
							if(blnActive){
							if(isCreatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_creationDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~I",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~U",cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							else
							_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc(),cToFloat(_alLossCustAdj.get(0).get_adj_val_dc()));
							}
							else{
								if(isUpdatedAfterSignautre(sigGuid, _alLossCustAdj.get(0).get_updateDt()))
								_hmap.put(_alLossCustAdj.get(0).get_adjNm() + _alLossCustAdj.get(0).get_adjDesc()+"~D",0f);
							}
					
						break;
						
		}
		return _hmap;
	}

	
	/**
	 * Looks up the signature's earliest store time on every call, so one record can cost two
	 * lookups. Returns false when either date is empty. Equal times also give false, because
	 * Date.after is strict.
	 */
	private boolean isUpdatedAfterSignautre(String sigGuid,String dbUpdDate) {
			Date minStoreTm=null;
			String sigFirstSyncdt=GenericDAO.getMinStoreTime(sigGuid);
			if(!StringUtil.isEmpty(sigFirstSyncdt))
				minStoreTm=DateUtil.convertToDate(sigFirstSyncdt);
			
			if(!StringUtil.isEmpty(dbUpdDate) && minStoreTm!=null)
			return (DateUtil.convertToDate(dbUpdDate).after(minStoreTm));
			
			return false;
	}
	
	/**
	 * Same test as isUpdatedAfterSignautre, applied to the creation date.
	 */
	private boolean isCreatedAfterSignautre(String sigGuid, String dbCreateDate) {
		Date minStoreTm=null;
		String sigFirstSyncdt=GenericDAO.getMinStoreTime(sigGuid);
		if(!StringUtil.isEmpty(sigFirstSyncdt))
			minStoreTm=DateUtil.convertToDate(sigFirstSyncdt);
		if(!StringUtil.isEmpty(dbCreateDate) && minStoreTm!=null)
			return (DateUtil.convertToDate(dbCreateDate).after(minStoreTm));
		
		return false;
			
	}

	/**
	 * Any parse failure, including null or text such as 12a, prints the stack trace and yields 0,
	 * so an unparseable value counts as 0 in every total.
	 */
	private float cToFloat(String val){
		float valFloat = 0.0f;
		try{		
			valFloat = Float.parseFloat(val);
		}catch(Throwable _e){_e.printStackTrace();}
		
		return valFloat;
	}
	

		
	/**
	 * Needs at least four records; a missing record makes list.get throw, which is caught and
	 * leaves null, and the caller's key then carries the text null. With the values 50, 2, 10
	 * (caption Extra) and 3, and the unit hr, the result is $50.0  for  2.0 hr AND Extra  hr@
	 * $10.0 for 3.0 hr.
	 */
	private String formatStringForRateType(ArrayList<LossCustomAdjustMents> list){
		String tempStr = null;
		try{
			tempStr  = "$"+cToFloat(list.get(0).get_adj_val_dc())+ "  for  "+ 
									cToFloat(list.get(1).get_adj_val_dc())+ " "+list.get(0).get_adjUnit() + " AND "+
									list.get(2).get_adj_Caption() + "  " + list.get(0).get_adjUnit()+"@ $"+cToFloat(list.get(2).get_adj_val_dc()) + " for "+	
									cToFloat(list.get(3).get_adj_val_dc())+" "+list.get(0).get_adjUnit();
			}catch(Throwable _e){_e.printStackTrace();}
		return tempStr;
	}
		
	/**
	 * cToFloat never throws, so the try only catches a list shorter than four records or a null
	 * element; in that case the result is 0.
	 */
	private float calculateForRateType(ArrayList<LossCustomAdjustMents> list){

		float tempVal=0;
		try{
			tempVal = (cToFloat(list.get(0).get_adj_val_dc()) + (cToFloat(list.get(2).get_adj_val_dc()) * cToFloat(list.get(3).get_adj_val_dc())));
		}catch(Throwable _e){_e.printStackTrace();}
		return tempVal;
	}

	/**
	 * Needs two records; the unit of record 0 is printed after both numbers, as in 4.0 hr @ $25.0
	 * hr.
	 */
	private String formatStringForRate(ArrayList<LossCustomAdjustMents> list){
		String tempStr=null;
		try{
			tempStr=cToFloat(list.get(1).get_adj_val_dc())+" "+ list.get(0).get_adjUnit() + " @ $" +cToFloat(list.get(0).get_adj_val_dc())+ " "+list.get(0).get_adjUnit();
		}catch(Throwable _e){_e.printStackTrace();}
		
		return tempStr;
	} 
	
	/**
	 * Returns 0 when there are fewer than two records or when either value fails to parse.
	 */
	private float calculateForRate(ArrayList<LossCustomAdjustMents> list){
		float tempVal = 0;
		try{
			tempVal = cToFloat(list.get(0).get_adj_val_dc()) * cToFloat(list.get(1).get_adj_val_dc());
		}catch(Throwable _e){_e.printStackTrace();}
		
		return tempVal;
	}
	
	
}
