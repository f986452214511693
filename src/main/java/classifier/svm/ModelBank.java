package classifier.svm;

/**
 * Holds up to 8 ScaledModels addressed by slot id 0 to 7.
 */
public class ModelBank {
	
	// ==== Members ======================================================================
	private int nextFree;
	private ScaledModel[] slots;	
	
	/* ========================================================================= 
	 * Construct the ModelBank class with all ScaledModel slots empty
	 * ========================================================================= */
	public ModelBank(){
		slots = new ScaledModel[8];
		for(int i = 0; i < 8; i++)
			slots[i] = null;
		nextFree = 0;
	}
	
	/* ========================================================================= 
	 * Get access to given ScaledModel with given id
	 * ========================================================================= */
	public ScaledModel getModel(int id){
		// An out-of-range id reads as an empty slot.
		if(id >= 0 && id < 8)
			return slots[id];
		else
			return null;		
	}
	
	/* ========================================================================= 
	 * Find a free slot on internal ScaledModel list
	 * ========================================================================= */
	public int findFreeSlot(){
		// Once a full scan has found no free slot, 8 is returned without scanning again until
		// a slot is emptied.
		if(nextFree == 8) return nextFree;
		for(int i = 0; i < 8; i++)
			if(slots[i] == null){
				nextFree = i;
				return nextFree;
			}
		nextFree = 8;
		return nextFree;
	}
	
	/* ========================================================================= 
	 * Set model to a given slot
	 * ========================================================================= */
	public boolean setModel(int id, ScaledModel model){
		// Passing null empties the slot.
		if(id >= 0 && id < 8){
			slots[id] = model;
			if(model == null) nextFree = id;
			return true;
		}
		return false;		
	}

}
