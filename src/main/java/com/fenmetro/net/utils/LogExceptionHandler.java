/*
 * Disruptor exception handler that only logs. Event failures log the message with the sequence and
 * the event text, start and shutdown failures log just the message, and nothing is rethrown.
 */
package com.fenmetro.net.utils;

import com.fenmetro.net.global.Global;
import com.lmax.disruptor.ExceptionHandler;

public class LogExceptionHandler implements ExceptionHandler {
		public void handleEventException(Throwable throwable, long sequence,
				Object event) {
			Global.logErrorMessage(throwable.getLocalizedMessage() + " long:" + sequence + " Object:" + event.toString());			
		}
		
		public void handleOnStartException(Throwable throwable) {
			Global.logErrorMessage(throwable.getLocalizedMessage());
		}
		
		public void handleOnShutdownException(Throwable throwable) {
			Global.logErrorMessage(throwable.getLocalizedMessage());
		}
	};
