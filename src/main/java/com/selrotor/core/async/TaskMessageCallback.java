/*
 * Executes each task message from the queue's Handler on the handler thread, moving the task from
 * Running to FinishedSuccessfully or FinishedWithError. On success the result of execute goes to
 * onFinished and timing is logged. On any Throwable the error is wrapped with token, start time
 * and duration, reported to CaughtExceptionManager, logged and passed to onError. The returned
 * boolean tells the Handler whether the message was handled.
 */
package com.selrotor.core.async;

import android.os.Handler;
import android.os.Message;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.util.Status;

final class TaskMessageCallback implements Handler.Callback
{
    private static int positionOffset = -224206655;
    private static byte[] table = {};
    private static int lengthOffset = 62;
    private static int charOffset = -1580640282;

    private AsyncTaskQueue queue;

    TaskMessageCallback(AsyncTaskQueue queue)
    {
        this.queue = queue;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        boolean flag;
        // A message without a task is logged as an error and reported as not handled.
        if(message.obj == null)
        {
            AsyncTaskQueue.logger.e(decodeString((short) 90, -63, 224206655, 1580640396, (byte) 0).intern());
            flag = false;
        } else
        {
            Task task = (Task)message.obj;
            try
            {
                // While the task is Running, the queue's status check rejects any attempt to post
                // it again.
                task.setTaskStatus(Status.Running);
                Object obj = task.execute();
                // The status is set before onFinished, so onFinished may post the same task again.
                task.setTaskStatus(Status.FinishedSuccessfully);
                task.onFinished(obj);
                AsyncTaskQueue.logger.v(decodeString((short) 98, -63, 224206685, 1580640396, (byte) 0).intern(),
                        String.format(decodeString((short) -9, -63, 224206706, 1580640319, (byte) 0).intern(),
                        Integer.valueOf(task.getToken()), Long.valueOf(task.getStartTime()), Long.valueOf(task.getDuration())));
                flag = true;
            }
            catch(Throwable throwable)
            {
                String details = String.format(decodeString((short) -9, -63, 224206706, 1580640319, (byte) 0).intern(),
                        Integer.valueOf(task.getToken()), Long.valueOf(task.getStartTime()), Long.valueOf(task.getDuration()));
                // The original Throwable is kept as the cause, so its stack trace is not lost.
                CaughtExceptionManager.handleException(new Exception(details, throwable));
                AsyncTaskQueue.logger.e(decodeString((short) -35, -63, 224206736, 1580640396, (byte) 0).intern(), throwable.getMessage());
                task.onError(throwable);
                // Set after onError; FinishedWithError makes the queue refuse to post this task
                // again.
                task.setTaskStatus(Status.FinishedWithError);
                flag = false;
            }
        }

        // When this is false, Handler falls back to its own handleMessage.
        return flag;
    }

    // Decodes an obfuscated string constant; each character is derived from the previous one and the table.
    private static String decodeString(short step, int lengthBase, int position, int firstChar, byte mask)
    {
        StringBuilder builder = new StringBuilder();
        // For example, lengthBase -63 plus lengthOffset 62 gives -1, so every call in this class
        // reads the length from the table.
        int length = lengthBase + lengthOffset;
        boolean lengthFromTable = length == -1;
        if(lengthFromTable)
        {
            length = (byte) (table[positionOffset + position] + lengthOffset);
        }
        if(length > 0)
        {
            // Characters are then read backwards from this index, each one the previous char plus
            // the table byte shifted by step and XORed with mask.
            int index = position + length - 2 + positionOffset + (lengthFromTable ? 1 : 0);
            char c = (char) (charOffset + firstChar);
            builder.append(c);
            for(int i = 1; i < length; i++)
            {
                c = (char) (((byte) (table[index] + step) ^ mask) + c);
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }
}
