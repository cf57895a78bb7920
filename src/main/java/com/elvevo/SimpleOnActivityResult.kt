package com.elvevo
