package com.taldario.puzzle_ball_challenge

//STATUS DI MOVIMENTO
enum class BallStatus {

    /**
     * Movement phases in declaration order: START, MOVING, END.
     */
    START,  //START MOV
    MOVING, //IN MOVIMENTO
    END     //STOP
}
