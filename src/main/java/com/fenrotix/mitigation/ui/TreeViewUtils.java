/*
 * Turns a flat list of NodeInfo entries into tree state and binds an adapter to a TreeViewList.
 * Every build method does the same steps: create a new InMemoryTreeStateManager, feed the nodes
 * through TreeBuilder with sequential ids from 0, create the adapter variant for that method, put
 * it on the list, and enable collapsing. The manager is replaced on each build and can be read
 * through getStateManager. One selected-id set is shared by every SimpleStandardAdapter and
 * SimpleStandardAdapter_MM this object creates, so it carries over from one build to the next.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.SimpleStandardAdapter;
import com.fenrotix.mitigation.SimpleStandardAdapter_MM;
import com.fenrotix.mitigation.SimpleStandardMoisAdapter;
import com.fenrotix.mitigation.SimpleStdAdapterWkTask;
import com.fenrotix.mitigation.treeview.InMemoryTreeStateManager;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeBuilder;
import com.fenrotix.mitigation.treeview.TreeStateManager;
import com.fenrotix.mitigation.treeview.TreeViewList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TreeViewUtils {

	private ArrayList<NodeInfo> _nodes;
	private Activity _activity;
    private Fragment _parent;
	private TreeViewList _treeViewList;
	TreeType newTreeType = null;
	/**
	 * Holds the tree state from the most recent build; it is null until a build method runs.
	 */
	private TreeStateManager<Long> manager = null;
	/**
	 * The same set object is passed to every standard and MM adapter this instance creates, so
	 * rebuilding the tree does not reset it.
	 */
	private Set<Long> selected = new HashSet<Long>();
	private boolean collapsible;
	boolean newCollapsible;
	private String TAG;
	SimpleStdAdapterWkTask adapter;
	private SimpleStandardAdapter simpleAdapter;
    /**
     * Once set, this is never cleared, so setTreeAdapter keeps choosing it over simpleAdapter on
     * every later build.
     */
    private SimpleStandardAdapter_MM simpleAdaptermm;
	private SimpleStandardMoisAdapter moisAdapter;
	/**
	 * Passed unchanged to every adapter constructor.
	 */
	private int LEVEL_NUMBER;

	private boolean isDialog;

	/**
	 * The only constructor that sets _activity, which setTreeViewAdapterForQuickMenu needs;
	 * _parent stays null here.
	 */
	public TreeViewUtils(Activity act, TreeViewList list,
			ArrayList<NodeInfo> nodes,int lvlno) {
		_activity = act;
		_nodes = nodes;
		_treeViewList = list;
		TAG = act.getClass().getSimpleName();
		this.LEVEL_NUMBER=lvlno;
	}

    public TreeViewUtils(Fragment frag, TreeViewList list,
                         ArrayList<NodeInfo> nodes,int lvlno) {
        _parent = frag;
        _nodes = nodes;
        _treeViewList = list;
        // A Throwable here, for example from a null fragment, is swallowed and TAG stays null.
        try {
            TAG = frag.getClass().getSimpleName();
        }catch (Throwable ex){}

        this.LEVEL_NUMBER=lvlno;
    }

	public TreeViewUtils(Fragment parent, TreeViewList list,
			ArrayList<NodeInfo> nodes,int lvlno,boolean isDialog) {
		_parent = parent;
		_nodes = nodes;
		_treeViewList = list;
		TAG = parent.getClass().getSimpleName();
		this.LEVEL_NUMBER=lvlno;
		this.isDialog=isDialog;
	}

	public void setMoismapTreeViewAdapter() {

		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				// sequence++ is evaluated before the call, so a node that throws still uses up its
				// id: if node 1 fails, the next node gets id 2; the failure is only printed.
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		// Set directly on the list, bypassing setTreeAdapter, so the standard and MM adapter
		// fields are not involved.
		moisAdapter = new SimpleStandardMoisAdapter(_parent, manager,LEVEL_NUMBER);
		_treeViewList.setAdapter(moisAdapter);
		setCollapsible(newCollapsible);
	}

	public void setTreeAdapter() {

		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		// Also set directly on the list, without going through setTreeAdapter.
		adapter = new SimpleStdAdapterWkTask(_parent, manager,LEVEL_NUMBER);
		_treeViewList.setAdapter(adapter);
		setCollapsible(newCollapsible);
	}


    public TreeStateManager<Long> getStateManager(){
        return manager;
    }
	/**
	 * Overwrites the isDialog given to the constructor before building the adapter.
	 */
	public void setTreeViewAdapter(boolean isDialog) {
		this.isDialog=isDialog;
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		simpleAdapter = new SimpleStandardAdapter(_parent, selected,
				manager,LEVEL_NUMBER,isDialog);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}
	/**
	 * Creates the standard adapter without the isDialog flag.
	 */
	public void setTreeViewAdapter() {
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		simpleAdapter = new SimpleStandardAdapter(_parent, selected,
				manager,LEVEL_NUMBER);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}

	/**
	 * Uses _activity, which only the Activity constructor sets; after the Fragment constructors it
	 * is null.
	 */
	public void setTreeViewAdapterForQuickMenu() {
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		simpleAdapter = new SimpleStandardAdapter(_activity, selected, manager,LEVEL_NUMBER);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}

	public void setTreeViewAdapterForDamage(String QMC_ID) {
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		// Passes QMC_ID through to the adapter unchanged.
		simpleAdapter = new SimpleStandardAdapter(_parent, selected,
				manager,LEVEL_NUMBER,QMC_ID);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}

	public void setTreeViewAdapter(String note) {
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		// Passes note through to the adapter unchanged.
		simpleAdapter = new SimpleStandardAdapter(_parent, selected, manager,LEVEL_NUMBER,note);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}

    public void setTreeViewAdapterMM(String powerUnitSize) {
        manager = new InMemoryTreeStateManager<Long>();
        TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
        long sequence = 0;
        for (NodeInfo node : _nodes) {
            try {
                treeBuilder.sequentiallyAddNextNode(sequence++,
                        node.getLevel(), node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, manager.toString());
        newTreeType = TreeType.SIMPLE;
        newCollapsible = true;
        // Stores an MM adapter, which setTreeAdapter then prefers over simpleAdapter.
        simpleAdaptermm = new SimpleStandardAdapter_MM(_parent, selected, manager,LEVEL_NUMBER,powerUnitSize);
        setTreeAdapter(newTreeType);
        setCollapsible(newCollapsible);
    }

    public void setTreeViewAdapterMM(String powerunit, String powerunitsize) {
        manager = new InMemoryTreeStateManager<Long>();
        TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
        long sequence = 0;
        for (NodeInfo node : _nodes) {
            try {
                treeBuilder.sequentiallyAddNextNode(sequence++,
                        node.getLevel(), node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, manager.toString());
        newTreeType = TreeType.SIMPLE;
        newCollapsible = true;
        simpleAdaptermm = new SimpleStandardAdapter_MM(_parent, selected, manager,LEVEL_NUMBER,powerunit,powerunitsize);
        setTreeAdapter(newTreeType);
        setCollapsible(newCollapsible);
    }

	protected void setTreeAdapter(TreeType treeType) {
		// Only SIMPLE has a case, so FANCY would leave the list's adapter unchanged; a null list
		// is skipped, and any Throwable is printed and ignored.
		switch (treeType) {
			case SIMPLE:
                try {
                    if (_treeViewList != null) {
                        if (simpleAdaptermm == null) {
                            _treeViewList.setAdapter(simpleAdapter);
                        } else {
                        _treeViewList.setAdapter(simpleAdaptermm);
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
			break;
		}

	}

	/**
	 * Unlike setTreeAdapter, this does not check _treeViewList for null, so it requires a non-null
	 * list.
	 */
	protected final void setCollapsible(boolean isCollapsible) {
		this.collapsible = isCollapsible;
		_treeViewList.setCollapsible(isCollapsible);
	}

	public void setTreeViewAdapterMM() {
		manager = new InMemoryTreeStateManager<Long>();
		TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
		long sequence = 0;
		for (NodeInfo node : _nodes) {
			try {
				treeBuilder.sequentiallyAddNextNode(sequence++,
						node.getLevel(), node);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, manager.toString());
		newTreeType = TreeType.SIMPLE;
		newCollapsible = true;
		// Builds an MM adapter without power unit arguments.
		simpleAdaptermm = new SimpleStandardAdapter_MM(_parent, selected,
				manager,LEVEL_NUMBER);
		setTreeAdapter(newTreeType);
		setCollapsible(newCollapsible);
	}

	/**
	 * Every build method here passes SIMPLE.
	 */
	private enum TreeType {
		SIMPLE, FANCY
	}
}
