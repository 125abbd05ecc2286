package com.zalvidor.cs.internal.ww.utilities;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSM;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMOwner;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMState;

/**
 * Base class of FSM
 */
public class FSMBasic<T extends IFSMOwner> implements IFSM<T> {

	// current state
	private IFSMState<T> mCurrState;

	// Context
	private T mOwner;


	/**
	 * fsm initialization.
	 * @param owner the context of fsm.
	 * @param initialState the initial state of fsm.
	 */
	public void init(T owner, IFSMState<T> initialState) {
		// This overload needs a real state; init(owner) starts with none, and the first
		// changeState then only enters its state.
		if(initialState == null) {
			throw new NullPointerException("State cannot be null!");
		}

		mOwner = owner;
		mCurrState = initialState;
	}


	/**
	 * fsm initialization.
	 * @param owner the context of fsm.
	 */
	public void init(T owner) {
		// This overload leaves the current state as it was; changeState can then enter the first
		// state.
		mOwner = owner;
	}


	@Override
	public void changeState(final IFSMState<T> state) {
		if(state == null) {
			throw new NullPointerException("changeState(): state cannot be null!");
		}

		// The old state exits before the new one enters. The state given to init never receives
		// onEnter.
		if(mCurrState != null) {
			mCurrState.onExit(mOwner);
		}
		mCurrState = state;
		mCurrState.onEnter(mOwner);
	}


	@Override
	public boolean handleEvent(final IFSMEvent event) {
		// Returns the current state's own result for the event, or false when there is no state yet.
		if(mCurrState == null) {
			return false;
		}
		return mCurrState.onEvent(mOwner, event);
	}

	@Override
	public T getFSMOwner() {
		return mOwner;
	}

	@Override
	public IFSMState<T> getCurrentState() {
		return mCurrState;
	}


}
