/*
 * Sets the MemoryCleanTask owner's progress dialog to the cleaning message and shows it; if either
 * call throws, the owner activity is finished instead.
 */
package com.bralaza.dozex;

class CleanStartTask implements Runnable {
    final MemoryCleanTask task;
    CleanStartTask(MemoryCleanTask task) { this.task = task; }

    @Override
    public void run() {
        try {
            task.owner.progressDialog.setMessage("整理完毕，开始清理...");
            task.owner.progressDialog.show();
        } catch (Exception e) {
            task.owner.finish();
        }
    }
}
