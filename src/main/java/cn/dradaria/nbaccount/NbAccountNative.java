package cn.dradaria.nbaccount;

import com.dradaria.da.sdk.h;

public class NbAccountNative{

	public static IEvent getDefault(){
		return gDefault.get();
	}
	/**
	 * The instance is built by crate(), which always creates a ReyunEventReporter.
	 */
	private static final Singleton<IEvent> gDefault= new Singleton<IEvent>(){
		@Override
		protected IEvent crate() {
			return createEvent();
		}
		protected IEvent createEvent(){
			return new ReyunEventReporter();
		}
		
	};
	public static void setReyunReleaseEnvironment(){
		h.a(h.a_2.Release);
	}
	public static void setReyunTestEnvironment(){
		h.a(h.a_2.Test);
	}
	public static void setReyunDevEnvironment(){
		h.a(h.a_2.Dev);
	}
	
	
	
}
