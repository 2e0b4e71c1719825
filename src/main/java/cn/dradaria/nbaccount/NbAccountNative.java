/*
 * Exposes one shared IEvent reporter through a Singleton holder whose crate() override builds a
 * ReyunEventReporter, plus static calls that switch the PointTrackerAgent environment to Release,
 * Test or Dev.
 */
package cn.dradaria.nbaccount;

import com.dradaria.da.sdk.PointTrackerAgent;

public class NbAccountNative{

	public static IEvent getDefault(){
		return gDefault.get();
	}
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
		PointTrackerAgent.setEnvironment(PointTrackerAgent.Environment.Release);
	}
	public static void setReyunTestEnvironment(){
		PointTrackerAgent.setEnvironment(PointTrackerAgent.Environment.Test);
	}
	public static void setReyunDevEnvironment(){
		PointTrackerAgent.setEnvironment(PointTrackerAgent.Environment.Dev);
	}
	
	
	
}
